/*
 * Drives the Files tab of one booted MIDlet through browsing, adding, renaming and the demo
 * limits, in name order, each test starting in the folder the previous one left open. The boot
 * builds a Music folder of empty files, a subfolder, a Gone folder and one song.mp3 that carries
 * an ID3v1 tag, then opens the tab and keeps it in files and the target playlist in list. fire
 * highlights an entry by pressing DOWN and then presses FIRE, loaded waits for a listing to
 * finish, and text reads the panel on top; FileRulesTest uses the same helpers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;

/** J2-J5: the Files tab on one booted MIDlet, the tests in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FilesTest {
    /**
     * Static so FileRulesTest can set and reuse it; fire and loaded both read it.
     */
    static AppStrings files;
    static File music;
    static Playlist list;

    @BeforeClass
    public static void bootAndOpenTheFilesTab() throws Exception {
        Device.boot();
        music = new File(Device.root, "Music");
        new File(music, "Sub").mkdirs();
        new File(Device.root, "Gone").mkdir();
        for (String name : new String[] {"clip.3gp", "b.txt", "A b.mp3", "My Song.mp3", "x y.mp3"}) {
            new File(music, name).createNewFile();
        }
        // Only song.mp3 has content, the frame and tag that mp3 writes; the other files are empty.
        try (FileOutputStream out = new FileOutputStream(new File(music, "song.mp3"))) {
            out.write(mp3("Title", "Artist"));
        }
        MainScreen main = (MainScreen) Device.current();
        // Five sixths of the way across the tab strip at the top edge is the Files tab, index 2 of
        // the tabs array.
        Device.tap(main.getWidth() * 5 / 6, 2); // the Files tab
        files = (AppStrings) tab(main, 2);
        // The tests below expect this to be the Default list.
        list = Mp3Player.instance.playlists.getTargetList(false);
        loaded();
    }

    /** One MP3 frame with an ID3v1 tag after it. */
    static byte[] mp3(String title, String artist) {
        // The 128-byte ID3v1 tag starts right after the 417-byte frame: TAG and the title from
        // offset 417, and the artist at 450, which is 33 bytes into the tag, after TAG and the
        // 30-byte title field. A title longer than 30 bytes would run into the artist.
        byte[] b = new byte[417 + 128];
        System.arraycopy(new byte[] {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x44}, 0, b, 0, 4);
        System.arraycopy(("TAG" + title).getBytes(), 0, b, 417, 3 + title.length());
        System.arraycopy(artist.getBytes(), 0, b, 450, artist.length());
        return b;
    }

    static CanvasItem tab(MainScreen main, int i) throws Exception {
        // tabs is private in TabbedScreen, so it is read by reflection.
        java.lang.reflect.Field tabs = TabbedScreen.class.getDeclaredField("tabs");
        tabs.setAccessible(true);
        return ((CanvasItem[]) tabs.get(main))[i];
    }

    static void loaded() throws Exception {
        // loading turns false once the listing is built; settle then lets queued display events,
        // such as the repaint, run.
        Device.waitFor("the listing", () -> !files.loading);
        Device.settle();
    }

    /** Highlights the entry and presses FIRE. */
    static void fire(String entry) throws Exception {
        // A panel over the list would take the keys meant for the list.
        Device.waitFor("the list uncovered", () -> Device.panel() == null);
        // DOWN wraps around the list, so the presses are capped at the number of entries and a
        // missing entry fails instead of looping; the highlighted entry is at topIndex plus
        // selectedIndex.
        for (int i = files.entries.size(); !entry.equals(files.entries.elementAt(files.selectedIndex + files.topIndex)); i--) {
            assertTrue("no " + entry + " to highlight", i > 0);
            Device.game(Canvas.DOWN);
        }
        Device.game(Canvas.FIRE);
    }

    static String text() {
        // Any other panel is shown by its toString, and no panel as null.
        return Device.panel() instanceof MessagePanel ? (String) field(Device.panel(), "text") : String.valueOf(Device.panel());
    }

    static Object field(Object o, String name) {
        try {
            // getDeclaredField looks only at the object's own class, so a field declared in a
            // superclass is not found and the call fails with an AssertionError.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void j2_browsesRootsAndFoldersWithTypedIconsAndGoesUp() throws Exception {
        assertEquals("[c/]", files.entries.toString());
        fire("c/");
        loaded();
        fire("Music/");
        loaded();
        // Folders follow .., and files follow folders, each group ordered without regard to case,
        // so A b.mp3 comes before b.txt and My Song.mp3 before song.mp3.
        assertEquals("[.., Sub/, A b.mp3, b.txt, clip.3gp, My Song.mp3, song.mp3, x y.mp3]", files.entries.toString());
        // the icons by type: parent (blue over folder), folder red, movie yellow, note green
        Theme.folderIcon = solid(0xFF0000);
        Theme.parentIcon = solid(0x0000FF);
        Theme.movieIcon = solid(0xFFFF00);
        Theme.noteIcon = solid(0x00FF00);
        Image screen = Image.createImage(CanvasItem.getScreenWidth(), CanvasItem.getScreenHeight());
        files.paintContent(screen.getGraphics());
        StringBuilder icons = new StringBuilder();
        int[] pixel = new int[1];
        char last = ' ';
        // Samples the single column x = 2 from top to bottom, ignoring alpha. A letter is added
        // only when a known colour starts after a gap or after another colour, so adjacent note
        // icons count separately only if gaps separate them.
        for (int y = 0; y < screen.getHeight(); y++) {
            screen.getRGB(pixel, 0, 1, 2, y, 1, 1);
            int at = Arrays.asList(0xFF0000, 0x0000FF, 0xFFFF00, 0x00FF00).indexOf(pixel[0] & 0xFFFFFF);
            char c = at < 0 ? ' ' : "RBYG".charAt(at);
            if (c != last && c != ' ') {
                icons.append(c);
            }
            last = c;
        }
        // Parent, folder Sub, A b.mp3, then clip.3gp as a movie and the three later MP3s; b.txt
        // draws none of these icons.
        assertEquals("BRGYGGG", icons.toString());
        fire("..");
        loaded();
        assertEquals("file:///c/", files.currentPath);
        fire("Music/");
        loaded();
        // The Back command, picked as a user would pick it, also goes up one folder.
        Device.menu(files.cmdBack.getLabel());
        loaded();
        assertEquals("file:///c/", files.currentPath);
        // a folder gone since the listing: the message, whose Ok goes up
        assertTrue(new File(Device.root, "Gone").delete());
        fire("Gone/");
        Device.waitFor("the message", () -> "Can't open directory".equals(text()));
        Device.key(-6);
        loaded();
        assertNull(Device.panel());
        assertEquals("file:///c/", files.currentPath);
        // Music is opened again because the next tests start there.
        fire("Music/");
        loaded();
    }

    static Image solid(int color) {
        // A plain 8 by 8 square in one colour, so any single pixel of an icon identifies it.
        Image image = Image.createImage(8, 8);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 8, 8);
        return image;
    }

    @Test
    public void j3_addsAFileToTheOpenListWithItsTagOnce() throws Exception {
        EqualizerSettings.useId3Tags = true; // Use ID3 Tags
        fire("song.mp3");
        // The message names the list; with ID3 tags on, the track title is built from the tag as
        // artist and then title.
        Device.waitFor("the message", () -> "Added 1 file to Default".equals(text()));
        assertEquals("Default", list.name);
        assertEquals("Artist Title", list.getChild(0).getTitle());
        Device.game(Canvas.FIRE); // ticks "Do w/o confirmation"
        // Ok closes the message; the tick keeps later adds from asking.
        Device.key(-6);
        assertNull(Device.panel());
        fire("clip.3gp");
        Device.waitFor("the second file", () -> list.children.items.size() == 2);
        fire("song.mp3");
        // The second song.mp3 is refused without any message; the short sleep and settle give the
        // add time to run before the count is checked.
        Thread.sleep(300);
        Device.settle();
        assertNull(Device.panel());
        assertEquals(2, list.children.items.size());
    }

    @Test
    public void j4_offersTheSafeNameAndRenamesAsAnswered() throws Exception {
        fire("A b.mp3");
        // No keeps the unsafe name and adds the file under it.
        assertEquals("File name contains some unsafe characters. Would you like to rename file to 'A_b.mp3'", text());
        Device.key(-7); // No
        Device.waitFor("the file added as it is", () -> list.containsPath("file:///c/Music/A b.mp3"));
        fire("My Song.mp3");
        assertTrue(text().endsWith("'My_Song.mp3'"));
        Device.game(Canvas.FIRE); // ticks "Do w/o confirmation"
        Device.key(-6); // Yes
        // Yes renames the file on disk before adding it under the new path.
        Device.waitFor("the renamed file added", () -> list.containsPath("file:///c/Music/My_Song.mp3"));
        assertTrue(new File(music, "My_Song.mp3").exists() && !new File(music, "My Song.mp3").exists());
        assertTrue(EqualizerSettings.isOptionSet(1)); // Allow Auto Rename
        // With auto rename set by the tick, the next unsafe name is renamed and added without a
        // prompt, and the listing shows the new name.
        fire("x y.mp3");
        assertNull(Device.panel());
        assertTrue(files.entries.contains("x_y.mp3") && new File(music, "x_y.mp3").exists());
    }

    @Test
    public void j5_showsTheDemoLimits() throws Exception {
        fire("b.txt");
        assertEquals("Only MP3 is available on demo version\n Full version supports these:\nmpeg, mp3, wav, 3gpp, mpeg, ", text());
        Device.key(-6);
        assertNull(Device.panel());
        String full = "Available in full version, go to www.musicapp.example to get yourself a copy."
            + " You can add single files by clicking on them.";
        // Each of the three bulk add commands is refused with the same full-version message.
        for (Command c : new Command[] {files.cmdAddAll, files.cmdAddAsList, files.cmdAddToNewList}) {
            Device.menu(c.getLabel());
            // Add to new list first asks for the list name, filled in with the open folder's name;
            // Ok then leads to the message.
            if (c == files.cmdAddToNewList) {
                assertEquals("Music", ((FieldForm) Device.panel()).getFieldText(0));
                Device.key(-6);
            }
            assertEquals(full, text());
            Device.key(-6);
            assertNull(Device.panel());
        }
    }
}
