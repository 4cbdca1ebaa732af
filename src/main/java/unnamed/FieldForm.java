/*
 * Shows an overlay Widget with a column of labelled NumberInputField entries, one per label, and
 * keeps its soft-key commands in step with what has been typed. Digit keys feed the focused field
 * through InputMode, '#' flips case, and '*' replaces the form with a CharacterPicker. The
 * picker's result returns through commandAction, which inserts the character and pushes the form
 * back onto the CommandCanvas overlay stack. The form registers itself as its base Widget's
 * listener, handles clear and picker commands itself, and forwards other commands to the listener
 * set through setCommandListener. updateCommands runs after each key and command to recompute both
 * commands.
 */
package unnamed;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class FieldForm extends Widget implements CommandListener {
  /** Our listener. */
  private CommandListener formListener;
  /** Label font. */
  private static Font labelFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  /** Array of fields. */
  NumberInputField[] fields;
  /** Labels for above fields. */
  String[] labels;
  /** Currently focused field. */
  private int focusIndex = 0;
  /** Ok command, or null. */
  private Command okCommand;
  /** Cancel command. */
  private Command cancelCommand;

  /**
   * Fields stack downward: each top is the label font height plus the previous field's bottom, and
   * the first gets 10 extra pixels. E.g. with a 12-pixel label font, field 0 starts at 22, and if
   * it ends at 40, field 1 starts at 52. If the last field overflows the inner area, the widget
   * height is enlarged to fit.
   */
  public FieldForm(String title, int width, int height,
		   int fieldCount, String[] labels) {
    super(title, width, height);
    Image im = Image.createImage(width / 2,
				 Fonts.plainFont.getHeight() + 3);
    super.setData(new TabPainter().drawTab(im, Theme.fillColor));
    if (labels.length != fieldCount) {
      System.out.println("Wrong field count " +
			 labels.length + " fields:" + fieldCount);
    }
    this.labels = labels;
    fields = new NumberInputField[fieldCount];
    for (int i = 0; i < fields.length; i++) {
      int top = labelFont.getHeight() + (i > 0 ?
					 fields[i - 1].getBottom() : 0);
      if (i == 0) {
	top += 10;
      }
      fields[i] = new NumberInputField("", getInnerWidth() / 6, top,
				       getInnerWidth() * 2 / 3, 0, labelFont);
      fields[i].forceRepaint(true);
    }
    if (fields[fields.length-1].getBottom() >
	height - 2 * borderSize) {
      super.height = fields[fields.length-1].getBottom() +
	2 * borderSize;
      Logger.debug("XMX51XMX");
    }
    // Registers the form with the base Widget, because this class's own setCommandListener only
    // stores the outside listener.
    super.setCommandListener(this);
    updateCommands();
  }

  /**
   * The case indicator goes in the top-right corner, and each label is bottom-aligned 1 pixel
   * above its field.
   */
  protected final void paint(Graphics g) {
    g.setColor(Theme.textColor);
    if (InputMode.uppercase) {
      g.drawString("ABC", getInnerWidth() - 5, 0, Graphics.RIGHT | Graphics.TOP);
    } else {
      g.drawString("abc", getInnerWidth() - 5, 0, Graphics.RIGHT | Graphics.TOP);
    }
    g.setFont(Fonts.boldFont);
    for (int i = 0; i < fields.length; i++) {
      g.drawString(labels[i], getInnerWidth() / 6, fields[i].getY() - 1, Graphics.LEFT | Graphics.BOTTOM);
      fields[i].paint(g, focusIndex == i, focusIndex == i);
    }
  }

  public final void setCommandListener(CommandListener listener) {
    formListener = listener;
  }

  public final void setCommands(Command ok, Command cancel) {
    this.okCommand = ok;
    this.cancelCommand = cancel;
    updateCommands();
  }

  public final void handleKey(int keyCode, int gameAction) {
    // Maps the character codes '0' to '9' to 0 to 9; any other key falls outside that range.
    int i = keyCode - '0';
    if (i >= 0 && i <= 9) {
      InputMode.handleKeyPress(i, fields[focusIndex], true);
    } else if (InputMode.isDeleteKey(keyCode)) {
      fields[focusIndex].deleteChar();
    } else if (keyCode == '*') {
      // The first field gets an ANY picker and the others a URL picker. The form leaves the
      // overlay stack while the picker is shown.
      CharacterPicker picker = null;
      if (focusIndex == 0) {
	picker = new CharacterPicker(TextField.ANY,
				     Mp3Player.display.getCurrent(), this);
      } else {
	picker = new CharacterPicker(TextField.URL,
				     Mp3Player.display.getCurrent(), this);
      }
      CommandCanvas.removeScreen(this);
      picker.setCommandListener(this);
      Mp3Player.display.setCurrent(picker);
    } else if (keyCode == '#') {
      InputMode.setUppercase(
	InputMode.uppercase == false);
    } else if (keyCode == -8) {
      fields[focusIndex].deleteChar();
    } else if (gameAction == Canvas.DOWN) {
      if (focusIndex < fields.length - 1) {
	focusIndex++;
      }
    } else if (gameAction == Canvas.UP) {
      if (focusIndex > 0) {
	focusIndex--;
      }
    }
    updateCommands();
  }

  /**
   * The ok slot is filled only when every field has text. The other slot holds the clear command
   * while the focused field has text, and cancel otherwise. E.g. fields "12" and "" with focus on
   * the first give (null, clear).
   */
  private void updateCommands() {
    boolean allFilled = true;
    for (int i = 0; i < fields.length; i++) {
      NumberInputField field = fields[i];
      if (field.text.length() == 0) {
	allFilled = false;
      }
    }
    NumberInputField field = fields[focusIndex];
    if (field.text.length() > 0) {
      super.setCommands(allFilled ? okCommand : null, CommandSet.clearCommand);
    } else {
      super.setCommands(allFilled ? okCommand : null, cancelCommand);
    }
  }

  public final String getFieldText(int i) {
    NumberInputField field = fields[i];
    return field.text;
  }

  public final void setFieldText(int i, String text) {
    fields[i].setText(text);
  }

  /**
   * Deletes one character, not the whole field.
   */
  public final void clearField() {
    fields[focusIndex].deleteChar();
    updateCommands();
  }

  public final void commandAction(Command command, Displayable displayable) {
    if (displayable instanceof CharacterPicker) {
      if (command == CharacterPicker.selectCommand) {
	fields[focusIndex].insertChar(
	  ((CharacterPicker)displayable).getSelectedChar());
      }
      ((CharacterPicker)displayable).dismiss();
      CommandCanvas.pushScreen(this);
    } else if (command == CommandSet.clearCommand) {
      fields[focusIndex].deleteChar();
    } else {
      if (formListener != null) {
	formListener.commandAction(command, displayable);
      }
    }
    updateCommands();
  }

  /**
   * A press in the top-right 30 pixels of the label row toggles case. A press inside the field
   * column over a field opens a 1024-character TextBox seeded with that field's text and moves
   * focus to it. The current screen is cast to CommandCanvas and handed to the TextBoxListener.
   */
  public final boolean onPointer(byte eventCode, int x, int y) {
    if (eventCode == 1) {
      if (y < labelFont.getHeight() && x > getInnerWidth() - 30) {
	InputMode.setUppercase(
	  InputMode.uppercase == false);
	return true;
      }
      if (x > getInnerWidth() / 6 &&
	  x < getInnerWidth() * 5 / 6) {
	for (int i = 0; i < fields.length; i++) {
	  NumberInputField field = fields[i];
	  if (y > field.getY() && y < field.getBottom()) {
	    CommandCanvas currentScreen = (CommandCanvas)Mp3Player.display.getCurrent();
	    TextBox t = new TextBox(labels[i], field.text, 1024, TextField.ANY);
	    t.addCommand(new Command("Ok", Command.OK, 1));
	    focusIndex = i;
	    t.setCommandListener(new TextBoxListener(this, currentScreen));
	    Mp3Player.display.setCurrent(t);
	  }
	}
      }
    }
    return false;
  }

  /**
   * Lets other classes in the package run the private updateCommands.
   */
  static void refreshCommands(FieldForm form) {
    form.updateCommands();
  }
}
