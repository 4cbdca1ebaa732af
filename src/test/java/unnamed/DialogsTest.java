/*
 * Runs the dialog tests against one MIDlet booted on a custom device profile, in method-name
 * order, so each test starts from the screen the one before left. Each test opens a dialog through
 * Device.menu or raw keys, checks it by painting it onto Paper, a Graphics that records the
 * strings, fonts and images drawn, or by reading a MessagePanel's private text, and then closes
 * it. The last test answers Yes to Exit, which ends the MIDlet, so it must stay last in name
 * order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;

/** J17 log viewer, J18 help, J19 about, J20 sleep timer, J22 minimize, J21 exit (last: it ends the MIDlet). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DialogsTest {
    /** Boots as Device.boot does, on the emulator's default device profiled as a Sony phone. */
    @BeforeClass
    public static void bootOnASonyPlatform() throws Exception {
        // A fresh home for this class; user.home points at it below, so the record stores and the
        // device profile both live there.
        Device.home = Files.createTempDirectory("device").toFile();
        // The profile extends the emulator's default device.xml and overrides only the
        // microedition.platform system property; it is written as a file so that the --classpath
        // entry below, the home folder's URI, can load it as a resource by the --device path.
        File profile = new File(Device.home, "org/microemu/device/default/sony.xml");
        profile.getParentFile().mkdirs();
        Files.write(profile.toPath(), ("<device extends=\"device.xml\"><system-properties><system-property name="
            + "\"microedition.platform\" value=\"SonyEricssonK800i/R1KG001\"/></system-properties></device>").getBytes());
        System.setProperty("user.home", Device.home.getPath());
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "--impl",
            "org.microemu.cldc.file.FileSystem", "--classpath", Device.home.toURI().toString(), "--device",
            "org/microemu/device/default/sony.xml", Mp3Player.class.getName(), "--propertiesjad", "target/MediaPlayer.jad"});
        Device.waitFor("the main screen", () -> Device.current() instanceof MainScreen);
    }

    @Test
    public void t1_j17_keysOnAMessagePanelOpenTheLogViewerItScrollsBackReturns() throws Exception {
        // Opens the exit confirmation, which then receives the typed keys; it stays open under the
        // log viewer, which is why a No follows the Back below.
        Device.menu("Exit");
        for (char key : "7667837".toCharArray()) {
            // Each char is passed as its character code, which serves as the key code of that
            // keypad key.
            Device.key(key);
        }
        Device.waitFor("the log viewer", () -> Device.current() instanceof Logger);
        Logger viewer = (Logger) Device.current();
        Paper end = new Paper();
        // Painted once at the end of the log and once after UP: the first line drawn at the end
        // must be the second line after one step back, so UP scrolls by exactly one line.
        viewer.paint(end);
        Device.game(Canvas.UP);
        Paper up = new Paper();
        viewer.paint(up);
        assertEquals(end.strings.get(0), up.strings.get(1));
        Device.key(-7); // Back
        Device.waitFor("the Player tab", () -> Device.current() instanceof MainScreen);
        Device.key(-7); // No
    }

    @Test
    public void t2_j18_helpHasBoldHeadingsScrollsAndGoesBack() throws Exception {
        Device.menu("Help");
        Device.waitFor("the help", () -> Device.current() instanceof HelpScreen);
        HelpScreen help = (HelpScreen) Device.current();
        Paper page = new Paper();
        // paintContent is called directly, so only the page content is recorded: the first line is
        // a heading in the bold font, and the next is body text in the plain one.
        help.paintContent(page);
        assertEquals("FastTrack:", page.strings.get(0));
        assertSame(Fonts.boldFont, page.fonts.get(0));
        assertSame(Fonts.plainFont, page.fonts.get(1));
        Device.game(Canvas.DOWN);
        Paper down = new Paper();
        help.paintContent(down);
        // One DOWN moves the page by exactly one line.
        assertEquals(page.strings.get(1), down.strings.get(0));
        Device.key(-7); // Back
        Device.waitFor("the Player tab", () -> Device.current() instanceof MainScreen);
    }

    @Test
    public void t3_j19_aboutShowsTheJadVersionGetFullTheFullVersionMessage() throws Exception {
        String jad = new String(Files.readAllBytes(Paths.get("target/MediaPlayer.jad")));
        Device.menu("About");
        Paper page = new Paper();
        Device.panel().paint(page);
        // (?s) lets .* cross line ends, so the regex keeps only the MIDlet-Version value up to its
        // line end; a line MIDlet-Version: 1.2.3 would require the About panel to draw (1.2.3).
        assertTrue(page.strings.contains("(" + jad.replaceAll("(?s).*MIDlet-Version: *([^\r\n]+).*", "$1") + ")"));
        Widget about = Device.panel();
        // Get Full stacks a message panel over About; Back pops it and leaves the very same About
        // panel on top, and a second Back leaves the stack empty.
        Device.key(-6); // Get Full
        assertEquals("Go to www.fullversion.example to get your full version", text(Device.panel()));
        Device.key(-7); // Back
        assertSame(about, Device.panel());
        Device.key(-7); // Back
        assertNull(Device.panel());
    }

    @Test
    public void t4_j20_sleepTimerMinutesByKeysAndTouchShutdownTickOkFullVersionCancelCloses() throws Exception {
        Device.menu("Sleep");
        Widget sleep = Device.panel();
        // A net one step to the right by keys; the tap below adds another step by touch.
        Device.game(Canvas.RIGHT);
        Device.game(Canvas.RIGHT);
        Device.game(Canvas.LEFT);
        CommandCanvas screen = (CommandCanvas) Device.current();
        // The panel is centred horizontally and sits at the bottom of the screen, so this point
        // lies inside its border at seven eighths of the inner width and half the inner height,
        // where the right arrow is drawn.
        Device.tap((screen.getWidth() - sleep.width) / 2 + Widget.borderSize + sleep.getInnerWidth() * 7 / 8,
            screen.getHeight() - sleep.height + Widget.borderSize + sleep.getInnerHeight() / 2); // the right arrow
        // FIRE ticks the shutdown box, which is then painted as Theme.checkedIcon.
        Device.game(Canvas.FIRE);
        Paper page = new Paper();
        sleep.paint(page);
        assertTrue(page.strings.contains("0:10:00"));
        assertTrue(page.images.contains(Theme.checkedIcon));
        // Ok on the timer only shows the full-version message; that message's own Ok closes it and
        // leaves no panel.
        Device.key(-6); // Ok
        assertEquals("Available in full version, go to www.fullversion.example to get yourself a copy.", text(Device.panel()));
        Device.key(-6); // Ok
        assertNull(Device.panel());
        Device.menu("Sleep");
        Device.key(-7); // Cancel
        assertNull(Device.panel());
    }

    /** The emulator keeps no MIDlet in the background: its Display takes setCurrent(null) as no change. */
    @Test
    public void t5_j22_minimizeIsOfferedOnASonyPlatform() throws Exception {
        // This holds only because of the platform property that the class's profile sets.
        assertTrue(GraphicsUtil.isSonyPlatform);
        Device.menu("Minimize");
        // Minimize leaves the main screen current and the MIDlet running: the emulator has not
        // returned to its launcher.
        assertTrue(Device.current() instanceof MainScreen);
        assertFalse(MIDletBridge.getMIDletContext().isLauncher());
    }

    @Test
    public void t6_j21_exitAsksNoReturnsYesSavesAndEndsTheMidlet() throws Exception {
        // The settings record store as the file record store writes it; its absence before Yes
        // shows that No saves nothing.
        File store = new File(Device.home, ".microemulator/suite-null/mp3settings.rs");
        Device.menu("Exit");
        assertEquals("Sure you want to exit?", text(Device.panel()));
        Device.key(-7); // No
        assertNull(Device.panel());
        // No closes the dialog and returns to the Player tab, whose tab item is
        // Mp3Player.instance.eventHandler.
        assertTrue(((MainScreen) Device.current()).isCurrentTab(Mp3Player.instance.eventHandler));
        assertFalse(store.exists());
        Device.menu("Exit");
        Device.key(-6); // Yes
        // The emulator's context reverts to its launcher once the MIDlet is destroyed; the store
        // is expected only after that.
        Device.waitFor("the end of the MIDlet", () -> MIDletBridge.getMIDletContext().isLauncher());
        assertTrue(store.exists());
    }

    private static String text(Widget panel) throws Exception {
        // text is private in MessagePanel, so it is read by reflection; the panel must be a
        // MessagePanel, or get throws.
        Field text = MessagePanel.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(panel);
    }

    /** Takes what a paint draws: the strings with their fonts, and the images. */
    private static final class Paper extends Graphics {
        final List<String> strings = new ArrayList<>();
        final List<Font> fonts = new ArrayList<>();
        final List<Image> images = new ArrayList<>();
        private Font font = Fonts.plainFont;

        public void drawString(String s, int x, int y, int anchor) {
            strings.add(s);
            fonts.add(font);
        }

        public void drawImage(Image image, int x, int y, int anchor) {
            images.add(image);
        }

        public void setFont(Font font) {
            this.font = font;
        }

        public Font getFont() {
            return font;
        }

        public void setColor(int rgb) {
        }

        public void setColor(int r, int g, int b) {
        }

        public void fillRect(int x, int y, int w, int h) {
        }

        public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        }
    }
}
