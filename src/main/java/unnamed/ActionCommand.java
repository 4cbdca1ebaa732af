/*
 * Command subclass that passes label, type and priority straight to Command.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class ActionCommand extends Command
{
	public ActionCommand(String label, int commandType, int priority)
	{
		super(label, commandType, priority);
	}
}
