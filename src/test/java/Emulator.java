import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator with the system class loader, so the tests
 * see the very classes the emulator runs.
 */
final class Emulator
{
	interface Condition
	{
		boolean holds();
	}

	/**
	 * Synchronized so test classes starting at the same time launch the emulator only once.
	 */
	static synchronized void start()
	{
		if(GameMidlet.instance == null)
		{
			Headless.main(new String[] {"--usesystemclassloader", "GameMidlet"});
			// Tests read world right away, so this waits for it too.
			waitFor(() -> GameMidlet.instance != null && GameMidlet.instance.world != null);
		}
	}

	// screen changes land asynchronously
	static void waitFor(Condition condition)
	{
		// Gives up after ten seconds instead of hanging the run.
		long end = System.currentTimeMillis() + 10000;
		while(!condition.holds())
		{
			if(System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out");
			}
			try
			{
				Thread.sleep(10);
			}
			catch(InterruptedException exception)
			{
				throw new AssertionError(exception);
			}
		}
	}
}
