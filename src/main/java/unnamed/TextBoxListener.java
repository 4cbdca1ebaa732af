/*
 * Receives the command from a TextBox editor, copies its text into the FieldForm field whose label
 * matches the editor title, then returns the display to the full-screen canvas.
 */
package unnamed;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

final class TextBoxListener implements CommandListener{
	private final FieldForm owner;
	private final CommandCanvas screen;
	TextBoxListener(FieldForm owner,CommandCanvas screen){
		this.owner=owner;
		this.screen=screen;
	}
	public final void commandAction(Command command,Displayable disp) {
		TextBox editor=(TextBox)disp;
		String label=editor.getTitle();
		for(int i=0;i<this.owner.fields.length;i++){
			// First matching label wins; if none matches, the text is dropped but the display
			// still returns.
			if(this.owner.labels[i].equals(label)){
				this.owner.fields[i].setText(editor.getString());
				FieldForm.refreshCommands(this.owner);
				break;
			}
		}
		Mp3Player.display.setCurrent(this.screen);
		screen.setFullScreenMode(true);
	}
	
}
