/**
 * Runs itself on a new thread, which only sets state to 2; any error while starting is printed.
 */
public final class ActionThread implements Runnable
{
	 private static String versionTag = "J 1234567890";
	byte state;
	
	public final void startThread()
	{
		try
		{
			(new Thread(this)).start();
			return;
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	public final void run()
	{
		state = 2;
	}
}
