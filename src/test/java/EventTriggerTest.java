/*
 * Checks EventTrigger rules on hand-built triggers against a fresh GameCanvas, whose stats,
 * attrLevels and eventList the tests set directly. checkConditions should return the trigger's id
 * when it may run and -2 otherwise, and runThrough drives advance until hasPendingCall drops.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class EventTriggerTest
{
	private GameCanvas canvas;

	@BeforeClass
	public static void startMidlet()
	{
		Emulator.start();
	}

	@Before
	public void newCanvas()
	{
		this.canvas = new GameCanvas();
	}

	/**
	 * Two slots per array are enough for the one or two entries each test adds.
	 */
	private static EventTrigger trigger(int id, int count, int parentId, int probability)
	{
		EventTrigger trigger = new EventTrigger();
		trigger.triggerId = id;
		trigger.triggerCount = (byte)count;
		trigger.parentTriggerId = parentId;
		trigger.nextProbability = probability;
		trigger.messages = new String[2];
		trigger.messageTypes = new byte[2];
		trigger.conditionKeys = new short[2];
		trigger.conditionValues = new short[2];
		trigger.effectKeys = new short[2];
		trigger.effectValues = new short[2];
		return trigger;
	}

	// runs one trigger from phase 0 to its end, clearing each message as a key would
	private void runThrough(EventTrigger trigger)
	{
		do
		{
			trigger.advance(this.canvas);
			// Does what a key press does in update while a message is showing.
			this.canvas.messageShowing = false;
		}
		while(this.canvas.hasPendingCall);
	}

	@Test
	public void conditionKindsFollowTheirTables()
	{
		EventTrigger trigger = trigger(7, -1, -1, 100);
		trigger.addCondition(12, 30);
		// Key 12 with 30 passes at 30 and fails at 29.
		this.canvas.stats[12] = 29;
		assertEquals(-2, trigger.checkConditions(this.canvas));
		this.canvas.stats[12] = 30;
		assertEquals(7, trigger.checkConditions(this.canvas));

		trigger = trigger(7, -1, -1, 100);
		trigger.addCondition(105, -1);
		this.canvas.attrLevels[5] = 1;
		assertEquals(-2, trigger.checkConditions(this.canvas));
		// For key 105 the test expects attrLevels[5] of -1 to pass against -1 and against 10, but
		// 1 fails against -1 and -1 fails against 11.
		this.canvas.attrLevels[5] = -1;
		assertEquals(7, trigger.checkConditions(this.canvas));
		trigger.conditionValues[0] = 11;
		assertEquals(-2, trigger.checkConditions(this.canvas));
		trigger.conditionValues[0] = 10;
		assertEquals(7, trigger.checkConditions(this.canvas));

		trigger = trigger(7, -1, -1, 100);
		trigger.addCondition(499, 3);
		this.canvas.stats[0] = 2;
		assertEquals(-2, trigger.checkConditions(this.canvas));
		this.canvas.stats[0] = 3;
		assertEquals(7, trigger.checkConditions(this.canvas));

		trigger = trigger(7, -1, -1, 100);
		trigger.addCondition(703, 50);
		// Key 703 with 50 fails at 50 and passes at 49, the reverse of key 12.
		this.canvas.stats[3] = 50;
		assertEquals(-2, trigger.checkConditions(this.canvas));
		this.canvas.stats[3] = 49;
		assertEquals(7, trigger.checkConditions(this.canvas));
	}

	@Test
	public void usedUpTriggerDefersToItsLink()
	{
		EventTrigger first = trigger(1, 0, 2, 100);
		EventTrigger linked = trigger(2, -1, -1, 100);
		linked.addCondition(401, 4);
		this.canvas.eventList = new EventTrigger[] {first, linked};
		this.canvas.stats[0] = 4;
		// A trigger with count 0 answers with its link's id, 2, while the link's condition holds
		// in week 4, and with -2 in week 5.
		assertEquals(2, first.checkConditions(this.canvas));
		this.canvas.stats[0] = 5;
		assertEquals(-2, first.checkConditions(this.canvas));
		assertEquals(-2, trigger(3, 0, -1, 100).checkConditions(this.canvas));
		// a link at position 0 of the list is found too
		this.canvas.eventList = new EventTrigger[] {linked, first};
		this.canvas.stats[0] = 4;
		assertEquals(2, first.checkConditions(this.canvas));
	}

	@Test
	public void lastUseCountsDownAndTakesOverTheLinksProbability()
	{
		// With a count of 2, the first run leaves 1 and keeps 90, and the second reaches 0 and
		// copies the link's 30.
		EventTrigger first = trigger(1, 2, 2, 90);
		EventTrigger linked = trigger(2, -1, -1, 30);
		this.canvas.eventList = new EventTrigger[] {first, linked};
		first.addMessage("一", 0);
		runThrough(first);
		assertEquals(1, first.triggerCount);
		assertEquals(90, first.nextProbability);
		runThrough(first);
		assertEquals(0, first.triggerCount);
		assertEquals(30, first.nextProbability);
		runThrough(linked);
		assertEquals(-1, linked.triggerCount);
	}

	@Test
	public void percentageEffectTruncates()
	{
		EventTrigger trigger = trigger(1, -1, -1, 100);
		trigger.addEffect(3, 40);
		trigger.addEffect(503, 25);
		this.canvas.eventList = new EventTrigger[] {trigger};
		runThrough(trigger);
		// 50 is 40 plus a quarter of 40; with 3, the quarter is 0.75, which truncates to 0 and
		// leaves 3.
		assertEquals(50, this.canvas.deltas[3]);
		this.canvas.deltas[3] = 0;
		trigger.effectValues[0] = 3;
		runThrough(trigger);
		assertEquals(3, this.canvas.deltas[3]);
	}
}
