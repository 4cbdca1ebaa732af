/*
 * Checks the persistence and input rules behind the player's settings, the wrapped dialog text and
 * the main screen's key handling, against a device booted once for the class. The settings tests
 * share the static fields of EqualizerSettings: each test writes known values, takes a snapshot
 * with state(), overwrites them with scramble(), then calls load() and compares the two. A field
 * that save or load skips therefore shows up as a mismatch. favorites() reaches the private
 * favoriteIds vector by reflection, so the tests can clear and inspect it. The key-sequence and
 * menu tests drive the live screen through Device.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules J12/J13 (EqualizerSettings), the dialogs (TextWrapper), J17 (MessagePanel's keys) and J22 rest on. */
public class SettingsRulesTest {
    @BeforeClass
    public static void boot() throws Exception {
        // Every test shares this one running app and the same static EqualizerSettings fields, so
        // each test sets the values it checks itself.
        Device.boot();
    }

    @Test
    public void loadReadsBackEachFieldSaveWroteAndAShortRecordStillGivesTheFirstOnes() throws Exception {
        EqualizerSettings.volume = 35;
        EqualizerSettings.shuffleEnabled = EqualizerSettings.allowDuplicates = EqualizerSettings.useId3Tags = false;
        EqualizerSettings.repeatEnabled = EqualizerSettings.showFileNames = EqualizerSettings.resumeOnStart = true;
        EqualizerSettings.bytesReceived = 123456789012L;
        EqualizerSettings.bandLevels = new int[] {-240, 0, 600};
        // Option flag 4 is part of state(), so setting it here checks that the option bits
        // round-trip through the store too.
        EqualizerSettings.setOptionFlag(4, true);
        favorites().clear();
        EqualizerSettings.addFavorite(7);
        EqualizerSettings.addFavorite(11); // saves
        // The snapshot is taken after addFavorite has saved, so it matches what the record store
        // holds.
        String saved = state();
        // scramble flips every boolean, zeroes the numbers and empties the arrays, so any field
        // still wrong after load was not read back.
        scramble();
        EqualizerSettings.load();
        assertEquals(saved, state());

        // a record that ends after the favorites
        RecordStore.deleteRecordStore("mp3settings");
        // A hand-built record holding only the volume int, six booleans and the favorites (a count
        // and then the ids), with nothing after them.
        RecordStore store = RecordStore.openRecordStore("mp3settings", true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(60);
        for (int i = 0; i < 6; i++) {
            // Only the second boolean is true, and the expected state shows it lands in
            // repeatEnabled.
            out.writeBoolean(i == 1); // repeat on
        }
        // One favorite follows, id 5.
        out.writeInt(1);
        out.writeInt(5);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        scramble();
        // Setting bytesReceived to 99 makes the expected 0 show that load resets fields missing
        // from a short record instead of keeping the in-memory value.
        EqualizerSettings.bytesReceived = 99;
        EqualizerSettings.load();
        // Traced: volume 60, repeat true, other booleans false, bytesReceived 0, option 4 off, no
        // band levels, favorites [5].
        assertEquals("60 false true false false false 0 false false [] [5]", state());
    }

    @Test
    public void optionFlagsSetAndClearOnlyTheirOwnBitHiddenFlagsAreSavedAtOnce() throws Exception {
        EqualizerSettings.setOptionFlag(1, true);
        EqualizerSettings.setOptionFlag(4, true);
        // Flag 2 was never set, so clearing it must not disturb bits 1 or 4.
        EqualizerSettings.setOptionFlag(2, false); // clearing a clear flag leaves it clear
        assertTrue(EqualizerSettings.isOptionSet(1) && EqualizerSettings.isOptionSet(4));
        assertFalse(EqualizerSettings.isOptionSet(2));
        // Clearing bit 1 must leave bit 4, set in the same mask, untouched.
        EqualizerSettings.setOptionFlag(1, false);
        assertFalse(EqualizerSettings.isOptionSet(1));
        assertTrue(EqualizerSettings.isOptionSet(4));

        EqualizerSettings.setHiddenFlag(1);
        assertFalse(EqualizerSettings.isNotHidden(1));
        assertTrue(EqualizerSettings.isNotHidden(2));
        // No save is called between setHiddenFlag and load, so the flag surviving the load shows
        // setHiddenFlag wrote the store itself.
        EqualizerSettings.load();
        assertFalse(EqualizerSettings.isNotHidden(1));
    }

    @Test
    public void favoritesHoldEachIdOnceAndAreSavedAtOnce() throws Exception {
        favorites().clear();
        // Saves an empty list first, so the store holds only what the calls below save.
        EqualizerSettings.save();
        EqualizerSettings.addFavorite(7);
        EqualizerSettings.addFavorite(9);
        // A second add of 7 is ignored, and the removal of 8, which is not in the list, does
        // nothing.
        EqualizerSettings.addFavorite(7);
        EqualizerSettings.removeFavorite(9);
        EqualizerSettings.removeFavorite(8);
        assertEquals(Arrays.asList(7), favorites());
        // Clearing only the in-memory vector and loading proves the store already held [7] without
        // an explicit save.
        favorites().clear();
        EqualizerSettings.load();
        assertEquals(Arrays.asList(7), favorites());
    }

    @Test
    public void textBreaksAfterSpacesAndPunctuationAtEachLineBreakAndInsideALongWord() {
        Font font = Fonts.plainFont;
        // Giving the width one pixel more than "aaa bbb" lets that pair fit while " ccc" does not,
        // so the break falls after the space.
        assertArrayEquals(new String[] {"aaa bbb", "ccc"}, new TextWrapper("aaa bbb ccc", font, font.stringWidth("aaa bbb") + 1).lines);
        assertArrayEquals(new String[] {"one,", "two"}, new TextWrapper("one,two", font, font.stringWidth("one,") + 1).lines);
        // CRLF and LFCR each count as a single break, so no empty lines appear between the
        // letters.
        assertArrayEquals(new String[] {"a", "b", "c", "d"}, new TextWrapper("a\r\nb\n\rc\nd", font, 100).lines);
        // A word wider than four letters is split into several pieces; joining them back checks
        // that no character is lost or doubled.
        String[] cut = new TextWrapper("abcdefghijklmnop", font, font.stringWidth("abcd") + 1).lines;
        assertTrue(cut.length > 2);
        assertEquals("abcdefghijklmnop", String.join("", cut));
    }

    @Test
    public void theLogViewerOpensOnlyOnTheWholeKeySequence() throws Exception {
        Device.key(-7);
        // The sequence is typed while this Exit panel is showing.
        Device.game(Canvas.FIRE); // Exit: a message panel
        // This sequence differs from the full one only in its last digit, so the log viewer must
        // need the whole sequence.
        for (char key : "7667835".toCharArray()) {
            Device.key(key);
        }
        // Gives the app time to switch screens if the partial sequence wrongly triggered it.
        Thread.sleep(300);
        assertTrue(Device.current() instanceof MainScreen);
        for (char key : "7667837".toCharArray()) {
            Device.key(key);
        }
        Device.waitFor("the log viewer", () -> Device.current() instanceof Logger);
        Device.key(-7); // Back
        Device.waitFor("the Player tab", () -> Device.current() instanceof MainScreen);
        // Dismisses the Exit panel that is still open underneath.
        Device.key(-7); // No
    }

    @Test
    public void minimizeIsNotOfferedOffSonyPlatforms() {
        assertFalse(GraphicsUtil.isSonyPlatform); // the emulator's own platform name
        for (Object command : ((CommandCanvas) Device.current()).menuCommands) {
            assertNotEquals("Minimize", ((Command) command).getLabel());
        }
    }

    /**
     * Joins every persisted field into one string, so a single assertEquals compares them all and
     * prints every value on failure.
     */
    private static String state() throws Exception {
        return EqualizerSettings.volume + " " + EqualizerSettings.shuffleEnabled + " " + EqualizerSettings.repeatEnabled
            + " " + EqualizerSettings.allowDuplicates + " " + EqualizerSettings.showFileNames + " "
            + EqualizerSettings.useId3Tags + " " + EqualizerSettings.bytesReceived + " "
            + EqualizerSettings.resumeOnStart + " " + EqualizerSettings.isOptionSet(4) + " "
            + Arrays.toString(EqualizerSettings.bandLevels) + " " + favorites();
    }

    private static void scramble() throws Exception {
        EqualizerSettings.volume = 0;
        EqualizerSettings.shuffleEnabled = EqualizerSettings.allowDuplicates = EqualizerSettings.useId3Tags = true;
        EqualizerSettings.repeatEnabled = EqualizerSettings.showFileNames = EqualizerSettings.resumeOnStart = false;
        EqualizerSettings.bytesReceived = 0;
        EqualizerSettings.bandLevels = new int[0];
        EqualizerSettings.setOptionFlag(4, false);
        favorites().clear();
    }

    @SuppressWarnings("unchecked")
    private static Vector<Integer> favorites() throws Exception {
        // favoriteIds is private and static, so it is read from the class with a null target.
        Field favorites = EqualizerSettings.class.getDeclaredField("favoriteIds");
        favorites.setAccessible(true);
        return (Vector<Integer>) favorites.get(null);
    }
}
