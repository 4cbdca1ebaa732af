/*
 * Handles the commands of a text entry screen by passing the typed text to the logger's log upload
 * and then returning the display to the given screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class TextInputListener implements CommandListener {
	
	private final Command okCommand;
	private final TextField textField;
	private final Displayable screen;
	private final Logger owner;

	TextInputListener(final Logger logger,
			final Command ok,
			final TextField field,
			final Displayable screen) {
		owner = logger;
		okCommand = ok;
		textField = field;
		this.screen = screen;
	}
	
	public final void commandAction(final Command c, final Displayable s) {
		// Any command other than OK skips the upload but still switches back. A missing field or
		// text sends null instead.
		if (c == okCommand) {
			if (textField != null && textField.getString() != null) {
				owner.sendLogsAsync(textField.getString());
			} else {
				owner.sendLogsAsync(null);
			}
		}
		owner.display.setCurrent(screen);
	}

}
