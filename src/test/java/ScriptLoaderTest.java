/*
 * Reads bundled script resources: the header and four segments come out in order, and the intro
 * line depends on the platform string passed in. A cut-short script still yields its header but
 * gives null for the intro and outro lines.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScriptLoaderTest
{
	@BeforeClass
	public static void startMidlet()
	{
		Emulator.start();
	}

	@Test
	public void shippedScriptGivesTitleStatsAndTheModelsIntroLine()
	{
		ScriptLoader script = new ScriptLoader("/script.dat", "N7260");
		assertEquals("心动大赛", script.getHeader());
		assertEquals("魅力", script.getSegment(0));
		assertEquals("智力", script.getSegment(1));
		assertEquals("体力", script.getSegment(2));
		assertEquals("气质", script.getSegment(3));
		assertEquals("按中间键开始游戏", script.getIntroLine());
		assertEquals("按任意键开始游戏", new ScriptLoader("/script.dat", "unknown").getIntroLine());
	}

	@Test
	public void truncatedScriptLeavesLaterFieldsNull()
	{
		ScriptLoader script = new ScriptLoader("/script_cut.dat", "N7260");
		assertEquals("心动大赛", script.getHeader());
		assertNull(script.getIntroLine());
		assertNull(script.getOutroLine());
	}
}
