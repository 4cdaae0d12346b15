/*
 * Plays one session in the emulator on a shared static midlet and canvas. The name-ascending
 * method order makes each test start from the state the previous one left, going from the title
 * through naming to the first week.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// one player's way through the game, in order
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest
{
	private static GameMidlet midlet;
	private static GameCanvas world;

	@BeforeClass
	public static void startMidlet()
	{
		Emulator.start();
		midlet = GameMidlet.instance;
		world = midlet.world;
	}

	private static Display display()
	{
		return Display.getDisplay(midlet);
	}

	private static void pressAndWait(int key)
	{
		// Once keyCode is back to NO_KEY, update has taken the press; its effects may land later,
		// so callers still wait.
		world.keyPressed(key);
		Emulator.waitFor(() -> world.keyCode == GameCanvas.NO_KEY);
	}

	@Test
	public void test1StartReachesTitle()
	{
		Emulator.waitFor(() -> display().getCurrent() == world);
		Emulator.waitFor(() -> world.pageIndex == 1);
	}

	@Test
	public void test2PauseAndResumeKeepTheNameForm()
	{
		world.keyPressed(Canvas.KEY_NUM5);
		Emulator.waitFor(() -> display().getCurrent() == midlet.nameForm);
		// Another screen becomes current between pause and resume, and resuming must return to the
		// name form with the same canvas.
		midlet.pauseApp();
		display().setCurrent(new Form("来电"));
		midlet.startApp();
		Emulator.waitFor(() -> display().getCurrent() == midlet.nameForm);
		assertSame(world, midlet.world);
	}

	@Test
	public void test3NameStartsTheGame()
	{
		TextField field = (TextField)midlet.nameForm.get(0);
		Command ok = new Command("开始", Command.OK, 1);
		// A blank name brings up an Alert and keeps pageIndex at 1; the next name's leading space
		// is trimmed.
		field.setString("   ");
		midlet.nameForm.commandAction(ok, midlet.nameForm);
		Emulator.waitFor(() -> display().getCurrent() instanceof Alert);
		assertEquals(1, world.pageIndex);

		field.setString(" 阿美");
		midlet.nameForm.commandAction(ok, midlet.nameForm);
		assertEquals("阿美", world.attributeNames[0]);
		assertEquals(2, world.pageIndex);
		assertEquals(0, world.screenState);
		Emulator.waitFor(() -> display().getCurrent() == world);
	}

	@Test
	public void test4FireRunsTheWeek()
	{
		pressAndWait(world.getKeyCode(Canvas.FIRE));
		Emulator.waitFor(() -> world.messageShowing);
		assertEquals(1, world.screenState);
		pressAndWait(Canvas.KEY_NUM1);
		Emulator.waitFor(() -> world.messageShowing);
		pressAndWait(Canvas.KEY_NUM1);
		// Row 0's two messages each take one press, and then week 1 closes with its effects in
		// stats[1] and stats[2].
		Emulator.waitFor(() -> world.screenState == 0);
		assertEquals(1, world.stats[0]);
		assertEquals(10, world.stats[1]);
		assertEquals(5, world.stats[2]);
		assertTrue(!world.messageShowing);
	}
}
