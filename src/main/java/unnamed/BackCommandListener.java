/*
 * Calls CommandCanvas.peekScreen() when the shared login command arrives, and ignores every other
 * command.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class BackCommandListener
    implements CommandListener
{

    public final void commandAction(Command c, Displayable d)
    {
        if(c == CommandSet.loginCommand)
            CommandCanvas.peekScreen();
    }
}
