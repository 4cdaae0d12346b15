/*
 * Form that asks for a name of at most three characters, with a preset default. On its OK command,
 * blank or whitespace-only input shows an alert; otherwise the trimmed name goes to the game
 * canvas, which becomes the current screen.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class NameInputForm extends Form implements CommandListener
{ 
	private Alert errorAlert;
	private TextField nameField;
	
	public NameInputForm()
	{
		super("心动大赛");
		this.errorAlert=new Alert("", "输入不能为空", null, AlertType.INFO);
		this.nameField=new TextField("请输入女孩的名称", "小洁", 3, TextField.ANY);
		setCommandListener(this);
		addCommand(new Command("开始", Command.OK, 1));
		
		append(this.nameField);
	}
	
	public final void commandAction(Command command, Displayable displayable)
	{
if(command.getCommandType() == Command.OK)
	{
		if(nameField.getString().trim().equals(""))
		{
			// An Alert shown without a next screen returns to this form once it is dismissed.
			Display.getDisplay(GameMidlet.instance).setCurrent(errorAlert);
		}
		else
		{
			// Moves the canvas to page 2 and state 0 before showing it.
			GameMidlet.instance.world.pageIndex=2;
			GameMidlet.instance.world.screenState=0;
			
			GameMidlet.instance.world.attributeNames[0]=this.nameField.getString().trim();
			Display.getDisplay(GameMidlet.instance).setCurrent(GameMidlet.instance.world);
		}
	}
	}
}
