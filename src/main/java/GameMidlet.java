/*
 * Entry point that publishes itself in the static instance, builds the GameCanvas and
 * NameInputForm on the first start, and after a pause restores whichever screen was current.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet
{		
	public static GameMidlet instance;
    
    public GameMidlet(){
		instance = this;
    }
	
    public void startApp()
    {
		// pausedScreen stays null until the first pauseApp, so only the first start builds the
		// screens.
		if(pausedScreen != null)
        {
			Display.getDisplay(this).setCurrent(pausedScreen);
        }else
        { 
				instance = this;
				world = new GameCanvas();
				
				nameForm = new NameInputForm();
				Display.getDisplay(this).setCurrent(world);
		}
    }
	
    public void pauseApp()
    {
		pausedScreen = Display.getDisplay(this).getCurrent();
    }

	public void destroyApp(boolean unconditional)
    {
		instance.notifyDestroyed();
		instance = null;
    }
	
        private Displayable pausedScreen = null;    

NameInputForm nameForm = null;
	GameCanvas world = null;
}
