package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.control.audioeffect.EqualizerControl;
import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** J12 settings and J13 equalizer: Player tab > Settings. */
public class SettingsTest {
    @BeforeClass
    public static void boot() throws Exception {
        Device.boot();
    }

    /** J12: each option toggled (FIRE, one by touch) and saved alone lands where its reader looks. */
    @Test
    public void optionsToggleShowHelpAndWarningSaveKeepsThemBackLeavesThem() throws Exception {
        boolean[] expected = options();
        for (int i = 0; i < 7; i++) {
            SettingsScreen settings = open();
            if (i == 3) { // press and release on its row
                Device.tap(20, -settings.toContentY(0) + get(settings, "rowHeight") * 7 / 2);
            } else {
                for (int k = 0; k < i; k++) {
                    Device.game(Canvas.DOWN);
                }
                Device.game(Canvas.FIRE);
            }
            if (i == 4) { // Use ID3 Tags switched on
                assertEquals("Enabling ID3 tags can significantly slow down adding files to playlists", text(Device.panel()));
                Device.key(-6); // Ok
            }
            Device.key(-6); // Save
            Device.waitFor("the main screen", () -> Device.current() instanceof MainScreen);
            expected[i] = !expected[i];
            assertArrayEquals("after option " + i, expected, options());
        }
        // in the store: what the next start's load gives back
        EqualizerSettings.repeatEnabled = EqualizerSettings.allowDuplicates = EqualizerSettings.showFileNames = false;
        EqualizerSettings.useId3Tags = false;
        EqualizerSettings.shuffleEnabled = true;
        EqualizerSettings.setOptionFlag(1, false);
        EqualizerSettings.setOptionFlag(4, false);
        EqualizerSettings.load();
        assertArrayEquals(expected, options());

        // the help text of the highlighted option after 4 s of no keys; Back keeps the saved options
        SettingsScreen settings = open();
        Device.game(Canvas.DOWN);
        Device.game(Canvas.DOWN);
        long keys = System.currentTimeMillis();
        Device.waitFor("the help text", () -> Device.panel() != null);
        assertTrue(System.currentTimeMillis() - keys > 3500);
        assertEquals(settings.optionDescriptions[2], text(Device.panel()));
        Device.key(-6); // Ok
        Device.game(Canvas.FIRE);
        Device.menu("Back");
        Device.waitFor("the main screen", () -> Device.current() instanceof MainScreen);
        assertArrayEquals(expected, options());
    }

    /** J13: levels by keys and touch, ON/OFF by FIRE and its icon; Save keeps them for the next start. */
    @Test
    public void equalizerLevelsAndOnOffByKeysAndTouchSaveKeepsThem() throws Exception {
        EqualizerControl amms = (EqualizerControl) GlobalManager.getControl(EqualizerControl.class.getName());
        amms.setBandLevel(600, 4); // the phone's level, read on the first open
        open();
        Device.menu("Equalizer");
        EqualizerPanel eq = (EqualizerPanel) Device.panel();
        assertEquals(amms.getNumberOfBands(), eq.bandLevels.length);
        assertEquals(600, eq.bandLevels[4]);
        int step = (amms.getMaxBandLevel() - amms.getMinBandLevel()) / 20;
        Device.game(Canvas.RIGHT);
        Device.game(Canvas.UP);
        Device.game(Canvas.UP);
        Device.game(Canvas.LEFT);
        Device.game(Canvas.DOWN);
        assertEquals(-step, amms.getBandLevel(0));
        assertEquals(2 * step, amms.getBandLevel(1));
        Device.game(Canvas.FIRE);
        assertFalse(amms.isEnabled() || eq.enabled);

        CommandCanvas screen = (CommandCanvas) Device.current();
        int x = (screen.getWidth() - eq.width) / 2 + Widget.borderSize;
        int y = screen.getHeight() - eq.height + Widget.borderSize;
        Device.tap(x + 5 + Theme.checkedIcon.getWidth() / 2, y + 2 + Theme.checkedIcon.getHeight() / 2); // ON/OFF
        assertTrue(amms.isEnabled() && eq.enabled);
        // a quarter down band 2's bar: about half the range up
        y += Theme.checkedIcon.getHeight() + 7 + get(eq, "barHeight") / 4;
        Device.tap(x + get(eq, "firstBandX") + 2 * get(eq, "bandWidth"), y);
        assertTrue(amms.getBandLevel(2) > step && amms.getBandLevel(2) < amms.getMaxBandLevel() - step);
        int[] levels = levels(amms);
        Device.key(-6); // Save
        assertNull(Device.panel());

        // the next start: a flat equalizer, the settings loaded, then the panel puts the saved levels on
        for (int i = 0; i < levels.length; i++) {
            amms.setBandLevel(0, i);
        }
        EqualizerSettings.bandLevels = new int[0];
        EqualizerSettings.setOptionFlag(2, false);
        EqualizerSettings.load();
        assertTrue(EqualizerSettings.isOptionSet(2));
        Device.menu("Equalizer");
        assertArrayEquals(levels, levels(amms));
        Device.key(-7); // Back
        Device.menu("Back");
        Device.waitFor("the main screen", () -> Device.current() instanceof MainScreen);
    }

    /** The seven options as the code that uses them reads them. */
    private static boolean[] options() {
        return new boolean[] {EqualizerSettings.shuffleEnabled, EqualizerSettings.repeatEnabled,
            EqualizerSettings.allowDuplicates, EqualizerSettings.showFileNames, EqualizerSettings.useId3Tags,
            EqualizerSettings.isOptionSet(1), EqualizerSettings.isOptionSet(4)};
    }

    private static SettingsScreen open() throws Exception {
        Device.key(-6); // the Player tab's left soft key
        Device.waitFor("the settings", () -> Device.current() instanceof SettingsScreen);
        return (SettingsScreen) Device.current();
    }

    private static int[] levels(EqualizerControl amms) {
        int[] levels = new int[amms.getNumberOfBands()];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = amms.getBandLevel(i);
        }
        return levels;
    }

    private static String text(Widget panel) throws Exception {
        Field text = MessagePanel.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(panel);
    }

    private static int get(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(object);
    }
}
