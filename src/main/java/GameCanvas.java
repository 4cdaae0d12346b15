/*
 * Runs a week-by-week stat game on one canvas. The constructor reads the title, intro line and
 * attribute names from a script, builds the triggers from the static tables, and then starts the
 * loader and its own tick thread. On each tick, update takes at most one key press and moves the
 * page and week state, and repaint then draws the current page. A week raises stats[0], lets at
 * most one trigger run through advance while screenState is 1, and then endWeek folds deltas into
 * stats.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's screen: page 0 loads, page 1 shows the title, page 2 is the game. It runs itself in a
 * thread of its own until the MIDlet is destroyed.
 */
public final class GameCanvas extends Canvas implements Runnable
{
	// triggerId, triggerCount, parentTriggerId, nextProbability
	private static final int TRIGGER_TABLE[][] = {
		{1, 1, -1, 100},
		{2, 1, -1, 100},
		{3, 1, 4, 100},
		{4, -1, -1, 50}
	};
	/**
	 * Row i belongs to TRIGGER_TABLE row i, and each string pairs with the byte at the same
	 * position in TRIGGER_MESSAGE_TYPES, so the two rows must be the same length.
	 */
	private static final String TRIGGER_MESSAGES[][] = {
		{"第一周，新生活开始了。", "我要赢得心动大赛！"},
		{"老师称赞了你的魅力。", "我会更加努力的。"},
		{"你们去郊外远足了。"},
		{"平静的一周过去了。"}
	};
	private static final byte TRIGGER_MESSAGE_TYPES[][] = {
		{0, 1},
		{0, 1},
		{0},
		{0}
	};
	// key and value pairs
	private static final int TRIGGER_CONDITIONS[][] = {
		{401, 1},
		{1, 10},
		{702, 50},
		{}
	};
	/**
	 * Read as key-then-value pairs, like the conditions, so each row needs an even length.
	 * GameTest's first week ends with stats[1] at 10 and stats[2] at 5, which are row 0's two
	 * pairs.
	 */
	private static final int TRIGGER_EFFECTS[][] = {
		{1, 10, 2, 5},
		{3, 20, 503, 50},
		{2, 10},
		{4, 1}
	};
	// slots given to each trigger's messages, conditions and effects
	private static final int TRIGGER_SLOTS = 4;
	/**
	 * Means that no key is waiting; update resets keyCode to this once it takes a press.
	 */
	static final int NO_KEY = 8888;

	int pageIndex;
	int screenState;
	String attributeNames[] = new String[5];
	EventTrigger eventList[];
	/**
	 * stats[0] counts weeks and stats[1] to stats[4] sit beside the attribute names; deltas holds
	 * each week's pending changes to the same indices.
	 */
	int stats[] = new int[100];
	int deltas[] = new int[100];
	byte attrLevels[] = new byte[100];
	byte extras[] = new byte[100];
	byte dealerFlags[] = new byte[100];
	boolean hasPendingCall;
	boolean messageShowing;
	int keyCode = NO_KEY;

	private ActionThread loader;
	private String title;
	private String introLine;
	private String message;
	private byte messageType;
	private int weekTrigger;
	private Random random = new Random();

	public GameCanvas()
	{
		ScriptLoader script = new ScriptLoader("/script.dat", System.getProperty("microedition.platform"));
		this.title = script.getHeader();
		this.introLine = script.getIntroLine();
		// Index 0 is not filled here; indices 1 to 4 take segments 0 to 3.
		for(int i = 1; i < 5; i++)
		{
			this.attributeNames[i] = script.getSegment(i - 1);
		}
		this.eventList = new EventTrigger[TRIGGER_TABLE.length];
		for(int i = 0; i < TRIGGER_TABLE.length; i++)
		{
			EventTrigger trigger = new EventTrigger();
			trigger.triggerId = TRIGGER_TABLE[i][0];
			trigger.triggerCount = (byte)TRIGGER_TABLE[i][1];
			trigger.parentTriggerId = TRIGGER_TABLE[i][2];
			trigger.nextProbability = TRIGGER_TABLE[i][3];
			trigger.messages = new String[TRIGGER_SLOTS];
			trigger.messageTypes = new byte[TRIGGER_SLOTS];
			trigger.conditionKeys = new short[TRIGGER_SLOTS];
			trigger.conditionValues = new short[TRIGGER_SLOTS];
			trigger.effectKeys = new short[TRIGGER_SLOTS];
			trigger.effectValues = new short[TRIGGER_SLOTS];
			for(int j = 0; j < TRIGGER_MESSAGES[i].length; j++)
			{
				trigger.addMessage(TRIGGER_MESSAGES[i][j], TRIGGER_MESSAGE_TYPES[i][j]);
			}
			for(int j = 0; j < TRIGGER_CONDITIONS[i].length; j += 2)
			{
				trigger.addCondition(TRIGGER_CONDITIONS[i][j], TRIGGER_CONDITIONS[i][j + 1]);
			}
			for(int j = 0; j < TRIGGER_EFFECTS[i].length; j += 2)
			{
				trigger.addEffect(TRIGGER_EFFECTS[i][j], TRIGGER_EFFECTS[i][j + 1]);
			}
			this.eventList[i] = trigger;
		}
		this.loader = new ActionThread();
		this.loader.startThread();
		// The loader starts first so that update, seeing its state reach 2, can leave the loading
		// page.
		new Thread(this).start();
	}

	public void run()
	{
		while(GameMidlet.instance != null)
		{
			update();
			repaint();
			try
			{
				Thread.sleep(50);
			}
			catch(InterruptedException exception)
			{
			}
		}
	}

	protected void keyPressed(int key)
	{
		this.keyCode = key;
	}

	final void showMessage(String text, byte type)
	{
		this.message = text;
		this.messageType = type;
		this.messageShowing = true;
	}

	private void update()
	{
		int key = this.keyCode;
		if(key != NO_KEY)
		{
			// The reset comes before handling so that each press acts at most once; GameTest waits
			// for this reset.
			this.keyCode = NO_KEY;
			// a key that clears a message does nothing else
			if(this.messageShowing)
			{
				this.messageShowing = false;
			}
			else if(this.pageIndex == 1)
			{
				Display.getDisplay(GameMidlet.instance).setCurrent(GameMidlet.instance.nameForm);
			}
			else if(this.pageIndex == 2 && this.screenState == 0 && getGameAction(key) == FIRE)
			{
				// FIRE starts a week only while none is running.
				startWeek();
			}
		}
		if(this.pageIndex == 0 && this.loader.state == 2)
		{
			this.pageIndex = 1;
		}
		// Each tick either advances the chosen trigger or, once hasPendingCall is false, closes
		// the week.
		if(this.pageIndex == 2 && this.screenState == 1)
		{
			if(this.hasPendingCall)
			{
				this.eventList[this.weekTrigger].advance(this);
			}
			else
			{
				endWeek();
			}
		}
	}

	// at most one trigger a week: the first whose conditions hold and whose chance comes up
	private void startWeek()
	{
		// The count rises before conditions are checked, so the first week sees stats[0] equal to
		// 1.
		this.stats[0]++;
		for(int i = 0; i < this.eventList.length; i++)
		{
			int id = this.eventList[i].checkConditions(this);
			// -2 means the trigger cannot run. nextInt(100) gives 0 to 99, so a probability of 100
			// always passes and 50 passes for half the draws.
			if(id != -2 && this.eventList[i].nextProbability > this.random.nextInt(100))
			{
				// The id may belong to a linked trigger, so its index is looked up rather than
				// using i.
				this.weekTrigger = EventTrigger.indexOfTrigger(id, this);
				this.hasPendingCall = true;
				this.screenState = 1;
				return;
			}
		}
		endWeek();
	}

	private void endWeek()
	{
		for(int i = 0; i < this.stats.length; i++)
		{
			// Applying and clearing together keeps a delta from counting twice.
			this.stats[i] += this.deltas[i];
			this.deltas[i] = 0;
		}
		this.screenState = 0;
	}

	protected void paint(Graphics g)
	{
		int width = getWidth();
		int height = getHeight();
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		int line = font.getHeight() + 2;
		g.setFont(font);
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, height);
		g.setColor(0x000000);
		if(this.pageIndex == 0)
		{
			g.drawString("载入中...", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
		}
		else if(this.pageIndex == 1)
		{
			g.drawString(this.title, width / 2, height / 3, Graphics.TOP | Graphics.HCENTER);
			g.drawString(this.introLine, width / 2, height / 3 + line * 2, Graphics.TOP | Graphics.HCENTER);
		}
		else
		{
			g.drawString(this.attributeNames[0] + "  第" + this.stats[0] + "周", 4, 4, Graphics.TOP | Graphics.LEFT);
			for(int i = 1; i < 5; i++)
			{
				// Attribute i goes on row i + 1, which leaves row 1 blank under the week line.
				g.drawString(this.attributeNames[i] + "：" + this.stats[i], 4, 4 + line * (i + 1), Graphics.TOP | Graphics.LEFT);
			}
			if(this.messageShowing)
			{
				int top = height - line * 3;
				g.setColor(0xffffcc);
				// Width - 5 and height line * 3 - 3 keep the frame inside the right and bottom
				// edges.
				g.fillRect(2, top, width - 5, line * 3 - 3);
				g.setColor(0x000000);
				g.drawRect(2, top, width - 5, line * 3 - 3);
				// a message of type 1 is the girl's own words
				if(this.messageType == 1)
				{
					g.drawString(this.attributeNames[0] + "：", 6, top + 2, Graphics.TOP | Graphics.LEFT);
				}
				g.drawString(this.message, 6, top + 2 + line, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
