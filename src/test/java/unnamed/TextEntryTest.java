package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** J24: typing into a form, the Playlists tab's Add URL. */
public class TextEntryTest {
    @Test
    public void typesByMultiTapSwitchesCasePicksCharactersAndTakesTheTextBox() throws Exception {
        Device.boot();
        MainScreen main = (MainScreen) Device.current();
        Device.tap(main.getWidth() / 2, 2); // the Playlists tab
        Device.key(-6); // Add
        FieldForm form = (FieldForm) Device.panel();
        for (char key : "44#22".toCharArray()) { // g h, case switch, A B
            Device.key(key);
        }
        Thread.sleep(700); // the tap is taken: the same key starts a new letter
        Device.key('2');
        assertEquals("hBA", form.getFieldText(0));
        Device.key(-8); // clear
        assertEquals("hB", form.getFieldText(0));
        Device.key('*');
        Device.waitFor("the character picker", () -> Device.current() instanceof CharacterPicker);
        Device.game(Canvas.RIGHT);
        Device.game(Canvas.RIGHT);
        Device.game(Canvas.FIRE);
        assertEquals("hB:", form.getFieldText(0));
        Device.waitFor("the form", () -> Device.current() == main && Device.panel() == form);

        // a touch on the Name field opens the phone's text box; its Ok fills the field
        NumberInputField name = form.fields[1];
        int top = main.getHeight() - form.height + Widget.borderSize;
        Device.tap(main.getWidth() / 2, top + (name.getY() + name.getBottom()) / 2);
        Device.waitFor("the text box", () -> Device.current() instanceof TextBox);
        ((TextBox) Device.current()).setString("Radio");
        Device.command(new Command("Ok", Command.OK, 1));
        assertEquals("Radio", form.getFieldText(1));
        Device.waitFor("the form", () -> Device.current() == main);
    }
}
