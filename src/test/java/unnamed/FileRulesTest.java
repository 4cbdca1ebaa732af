package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;

/** The rules the Files tab and the forms rest on. */
public class FileRulesTest {
    @BeforeClass
    public static void boot() throws Exception {
        Device.boot();
        // Thirty empty files, 10.mp3 to 39.mp3, so with .. the Many listing holds 31 entries,
        // enough to scroll.
        File many = new File(Device.root, "Many");
        many.mkdir();
        for (int i = 10; i < 40; i++) {
            new File(many, i + ".mp3").createNewFile();
        }
        MainScreen main = (MainScreen) Device.current();
        // A tap at the top edge, five sixths of the way across, hits the Files tab, which is index
        // 2 of the tabs array.
        Device.tap(main.getWidth() * 5 / 6, 2);
        FilesTest.files = (AppStrings) FilesTest.tab(main, 2);
        // The root listing must finish loading before c/ is opened, because fire looks the entry
        // up in the loaded entries.
        FilesTest.loaded();
        FilesTest.fire("c/");
        FilesTest.loaded();
    }

    @Test
    public void upFromADeviceRootListsTheRootsAndGoesBackIn() throws Exception {
        AppStrings files = FilesTest.files;
        FilesTest.fire("..");
        FilesTest.loaded();
        assertEquals("file:///", files.currentPath);
        assertEquals("[c/]", files.entries.toString());
        assertFalse(files.commands.contains(files.cmdBack));
        FilesTest.fire("c/");
        FilesTest.loaded();
        assertEquals("file:///c/", files.currentPath);
    }

    @Test
    public void listsFoldersFirstThenFilesEachInOrderWithParentOnTop() {
        // A separate AppStrings on the same canvas with hand-set entries, so findInsertIndex is
        // checked without listing a folder: .. stays on top, folders come before files, and each
        // group is kept in order.
        AppStrings files = new AppStrings(FilesTest.files.getCanvas(), null);
        files.entries = new Vector(Arrays.asList("..", "a/", "c/", "b.mp3", "d.mp3"));
        // b/ falls between a/ and c/ at 2 and e/ after the last folder at 3; a.mp3 goes before
        // b.mp3 at 3, c.mp3 before d.mp3 at 4, and z.mp3, after everything, gives -1.
        assertEquals(2, files.findInsertIndex("b/"));
        assertEquals(3, files.findInsertIndex("e/"));
        assertEquals(3, files.findInsertIndex("a.mp3"));
        assertEquals(4, files.findInsertIndex("c.mp3"));
        assertEquals(-1, files.findInsertIndex("z.mp3"));
        // '(' sorts before '.', yet the name is still placed among the files, so .. is never
        // compared with them.
        assertEquals(3, files.findInsertIndex("(live).mp3")); // sorts before "..", still a file
        files.entries.setElementAt("D.MP3", 4); // compared in lower case
        assertEquals(4, files.findInsertIndex("c.mp3"));
    }

    @Test
    public void scrollsAtTheLastVisibleRowAndWrapsAroundBothWays() throws Exception {
        AppStrings files = FilesTest.files;
        FilesTest.fire("Many/");
        FilesTest.loaded();
        // UP from the first entry wraps to the 31st and scrolls it onto the bottom row;
        // selectedIndex counts from the top visible row, so rows is the number of visible rows.
        // With 8 rows, topIndex is 23, and 23 + 7 = 30 is the last index.
        Device.game(Canvas.UP); // from the first entry to the last
        int rows = files.selectedIndex + 1;
        assertEquals(31 - rows, files.topIndex);
        // DOWN from the last entry wraps to entry 0.
        Device.game(Canvas.DOWN);
        assertEquals(0, files.selectedIndex + files.topIndex);
        // rows - 1 presses reach the bottom row, and the last press scrolls by one, so the
        // selection stays on the bottom row and topIndex becomes 1.
        for (int i = 0; i < rows; i++) {
            Device.game(Canvas.DOWN);
        }
        assertEquals(rows - 1, files.selectedIndex);
        assertEquals(1, files.topIndex);
        for (int i = 0; i < rows; i++) { // up to the top row, then scrolls
            Device.game(Canvas.UP);
        }
        // rows - 1 presses reach the top row, and the last press scrolls topIndex from 1 back to
        // 0.
        assertEquals(0, files.selectedIndex + files.topIndex);
        FilesTest.fire("..");
        FilesTest.loaded();
    }

    @Test
    public void aTapBelowTheLastEntryOfAScrolledListKeepsTheHighlight() throws Exception {
        AppStrings files = FilesTest.files;
        FilesTest.fire("Many/");
        FilesTest.loaded();
        Device.game(Canvas.UP); // to the last entry, scrolled
        // rowHeight is private and is read through FilesTest.field; rows * rowHeight + 1 lies just
        // under the bottom visible row, so the tap hits no entry and entry 31 stays highlighted.
        int rows = files.selectedIndex + 1, rowHeight = (Integer) FilesTest.field(files, "rowHeight");
        Device.tap(20, Mp3Player.instance.mainScreen.toContentY(rows * rowHeight + 1)); // the strip below it
        assertEquals(31, files.selectedIndex + files.topIndex + 1);
        FilesTest.fire("..");
        FilesTest.loaded();
    }

    @Test
    public void tabsAreDrawnInASkinOfTheTabFramesGrey() {
        int fill = TabPainter.fillColor, border = TabPainter.borderColor;
        // Only checks that refresh draws with fill and border both in the frames' colour without
        // throwing; the static colours are restored in finally so that no other test paints with
        // them.
        TabPainter.fillColor = TabPainter.borderColor = 0x555555; // the frame images' colour
        try {
            Mp3Player.instance.mainScreen.refresh();
        } finally {
            TabPainter.fillColor = fill;
            TabPainter.borderColor = border;
        }
    }

    @Test
    public void proposesTheSafeNameOnlyWhenItPlaysAndRenamesOnDisk() throws Exception {
        File names = new File(Device.root, "Names");
        names.mkdir();
        String folder = "file:///c/Names/";
        // A folder name, ending in /, comes back unchanged.
        assertEquals("a b/", FileNames.sanitizeFileName(folder, "a b/"));
        // The safe name already exists on disk and is still the one proposed: accents are dropped,
        // the space becomes _, and ! becomes -.
        new File(names, "Ca_va-Ete.mp3").createNewFile();
        assertEquals("Ca_va-Ete.mp3", FileNames.sanitizeFileName(folder, "\u00c7a va!\u00c9t\u00e9.mp3"));
        // A name whose extension the player does not play is left alone, space and all.
        assertEquals("a b.xyz", FileNames.sanitizeFileName(folder, "a b.xyz"));

        new File(names, "r a.mp3").createNewFile();
        // renameFile returns the new name when it renames the file on disk, and the old name when
        // no such file exists.
        assertEquals("r_a.mp3", FileNames.renameFile(folder, "r a.mp3", "r_a.mp3"));
        assertEquals("[Ca_va-Ete.mp3, r_a.mp3]", sorted(names.list()));
        assertEquals("gone.mp3", FileNames.renameFile(folder, "gone.mp3", "g.mp3"));
    }

    static String sorted(String[] names) {
        // Sorts the array in place, so the order File.list happens to give does not matter.
        Arrays.sort(names);
        return Arrays.toString(names);
    }

    @Test
    public void refusesAFileAListAlreadyHoldsUnlessDuplicatesAreAllowed() {
        Playlist root = Mp3Player.instance.playlists.getRootPlaylist();
        Playlist list = new Playlist("Rock");
        // The root accepts the new list; a second add of the same path is refused by the list, and
        // also by the root, because the check looks into the lists below it.
        assertTrue(root.addItem(list, false));
        assertTrue(list.addItem(new AudioTrack("file:///c/a.mp3"), true));
        assertFalse(list.addItem(new AudioTrack("file:///c/a.mp3"), true));
        assertFalse(root.addItem(new AudioTrack("file:///c/a.mp3"), true)); // held by a list below
        // With the option on, the same path goes in twice; the static flag is reset in finally so
        // that other tests still see duplicates refused.
        EqualizerSettings.allowDuplicates = true; // Allow Duplicates
        try {
            assertTrue(list.addItem(new AudioTrack("file:///c/a.mp3"), true));
            assertEquals(2, list.children.items.size());
        } finally {
            EqualizerSettings.allowDuplicates = false;
        }
    }

    @Test
    public void multiTapCyclesWithinTheTimeAndTypesTheCaseSet() throws Exception {
        // Three quick presses of 2 step to its third letter, c; pressing 3 commits c and starts d.
        NumberInputField field = new NumberInputField("", 0, 0, 100, 0, Font.getDefaultFont());
        for (int key : new int[] {2, 2, 2, 3}) {
            InputMode.handleKeyPress(key, field, true);
        }
        assertEquals("cd", field.text);
        // Longer than the cycle time, so the next 3 starts a new character instead of cycling the
        // pending d.
        Thread.sleep(700);
        InputMode.handleKeyPress(3, field, true);
        // Upper case applies to what is typed from here on: the three presses of 0 wrap back to
        // the space, and 2 then types A, which gives cdd A.
        InputMode.setUppercase(true);
        for (int key : new int[] {0, 0, 0, 2}) { // " 0" wraps around
            InputMode.handleKeyPress(key, field, true);
        }
        InputMode.setUppercase(false);
        assertEquals("cdd A", field.text);
    }

    @Test
    public void pickerMovesWrapToTheSameColumn() throws Exception {
        CharacterPicker all = new CharacterPicker(0, Device.current(), null); // 28 characters, 5 a row
        // Each character is the selection after one move: LEFT then RIGHT, and UP then DOWN, both
        // come back to /; three RIGHTs step to &, and UP then DOWN from there return to &.
        assertEquals(";/*/.:&\\&", moves(all, Canvas.LEFT, Canvas.RIGHT, Canvas.UP, Canvas.DOWN, Canvas.RIGHT,
            Canvas.RIGHT, Canvas.RIGHT, Canvas.UP, Canvas.DOWN)); // the last row holds 3

        // The two rows read /.:&( and )?-_=. UP from / wraps to ) in the same column, DOWN brings
        // / back, and LEFT from the first character wraps to the last, =.
        CharacterPicker url = new CharacterPicker(4, Device.current(), null); // "/.:&()?-_=", 2 rows
        assertEquals(")/=", moves(url, Canvas.UP, Canvas.DOWN, Canvas.LEFT));
    }

    /** The picked character after each move. */
    static String moves(CharacterPicker picker, int... actions) {
        StringBuilder picked = new StringBuilder();
        for (int action : actions) {
            // Calls the picker's key handler directly with the code its canvas gives for the
            // action, so the display's event queue is not used.
            picker.onUnhandledKey(picker.getKeyCode(action));
            picked.append(picker.getSelectedChar());
        }
        return picked.toString();
    }
}
