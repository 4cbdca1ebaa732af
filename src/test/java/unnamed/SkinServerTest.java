package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;
import stubs.StandInServer;

/** J14 check for upgrades, J15 get / remove skin, J16 send logs: Settings and the stand-in server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SkinServerTest {
    static StandInServer server;
    static File skins;
    static SettingsScreen settings;

    @BeforeClass
    public static void boot() throws Exception {
        File folder = Files.createTempDirectory("server").toFile();
        skins = new File(folder, "skins");
        skins.mkdirs();
        // Restoring http.proxyPort to this server's port at the end of the server-down test shows
        // the app reaches this server through the proxy setting.
        server = Device.serve(folder);
        Device.boot();
        Device.menu("Settings");
        Device.waitFor("Settings", () -> Device.current() instanceof SettingsScreen);
        settings = (SettingsScreen) Device.current();
    }

    @Test
    public void j14_checkForUpgradesIsRefusedAndTheAdsFlagSaved() throws Exception {
        // Starting false makes the true after load prove that the refused check saved the flag.
        assertFalse(EqualizerSettings.resumeOnStart);
        Device.menu("Check for Upgrades");
        // Polls past the "Opening...." panel until the server's answer replaces it.
        Device.waitFor("the answer", () -> Device.panel() != null && !"Opening....".equals(text(Device.panel())));
        Widget answer = Device.panel();
        assertEquals("Your usage rights have been revoked!", text(answer));
        assertEquals("Retry", answer.leftCommand.getLabel());
        assertEquals("Exit", answer.rightCommand.getLabel());
        EqualizerSettings.resumeOnStart = false;
        EqualizerSettings.load();
        assertTrue("the ads flag saved", EqualizerSettings.resumeOnStart);
        // Pops the panel directly, because pressing Exit would end the MIDlet and the tests that
        // follow.
        CommandCanvas.popScreen(); // Exit would end the MIDlet
    }

    @Test
    public void j15_getSkinShowsProgressCancelsAppliesAndRemoveSkinRestores() throws Exception {
        // Captured so the test can check that cancelling and Remove Skin both leave the default
        // colour.
        int defaultFill = Theme.fillColor;
        Device.menu("Get Skin");
        // The skins folder is still empty here, so the fetch reports that no skin is available.
        Device.waitFor("no skin", () -> "No skin available".equals(text(Device.panel())));
        Device.key(-6);

        File big = new File(skins, "big.gsk");
        // 40,000,000 zero bytes make the download last long enough to see its progress and cancel
        // it.
        Files.write(big.toPath(), new byte[40000000]);
        Device.menu("Get Skin");
        // The progress text ends with the total size, here "/40000000B".
        Device.waitFor("progress", () -> String.valueOf(text(Device.panel())).endsWith("/40000000B"));
        Device.key(-6); // Cancel
        // Waits both for the screen's flag to clear and for the server's open connections to
        // empty, so cancelling must also close the connection.
        Device.waitFor("the fetch to stop", () -> !settings.closeRequested);
        java.lang.reflect.Field open = StandInServer.class.getDeclaredField("open");
        open.setAccessible(true);
        Device.waitFor("the cancelled fetch's connection to close", () -> ((java.util.Set<?>) open.get(server)).isEmpty());
        assertNull(Device.panel());
        assertEquals(defaultFill, Theme.fillColor);
        // No skin was applied, so Remove Skin must not be offered.
        assertFalse(hasMenu("Remove Skin"));
        big.delete();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream skin = new DataOutputStream(bytes);
        // Twenty colour records of 12 bytes each plus the 4-byte -1 ending make 244 bytes, the
        // total in the expected progress text.
        for (int i = 0; i < 20; i++) {
            skin.writeInt(1); // colour record: fill colour
            skin.writeInt(1);
            skin.writeInt(0x123456);
        }
        skin.writeInt(-1);
        Files.write(new File(skins, "blue.gsk").toPath(), bytes.toByteArray());
        Widget fetch;
        // While the test holds the lock on Theme.class the fetch cannot finish, so the panel read
        // below is still the fetch's own panel.
        synchronized (Theme.class) { // holds fetchSkin back: its panel can be kept
            Device.menu("Get Skin");
            fetch = Device.panel();
        }
        Device.waitFor("the skin", () -> "Skin applied".equals(text(Device.panel())));
        // The kept panel stopped at 128 of the 244 bytes.
        assertEquals("Fetcing skin...\n128/244B", text(fetch));
        assertEquals(0x123456, Theme.fillColor);
        assertEquals(0x123456, TabPainter.fillColor); // the tabs and panels take it
        assertEquals(0x123456, Widget.backgroundColor);
        // The skin is kept as a record store file under the emulator's home folder, and Remove
        // Skin deletes it.
        assertTrue("kept in the store", new File(Device.home, ".microemulator/suite-null/gpSkinStore.rs").exists());
        Device.key(-6);

        Device.menu("Remove Skin");
        assertEquals(defaultFill, Theme.fillColor);
        assertEquals(defaultFill, TabPainter.fillColor);
        assertFalse(new File(Device.home, ".microemulator/suite-null/gpSkinStore.rs").exists());
        assertFalse(hasMenu("Remove Skin"));
    }

    @Test
    public void j16_sendLogsPostsTheNoteAndTheEntries() throws Exception {
        Device.menu("Send Logs");
        Device.waitFor("the note form", () -> Device.current() instanceof Form);
        Form form = (Form) Device.current();
        ((TextField) form.get(1)).setString("no sound");
        Device.command(command(form, "Send"));
        Device.waitFor("Logs sent", () -> Device.current() instanceof Alert);
        assertEquals("Logs sent", ((Alert) Device.current()).getString());
        String logs = new String(Files.readAllBytes(server.getLogFile().toPath()), "UTF-8");
        // The note typed into the form is posted along with the log entries.
        assertTrue(logs, logs.contains("note: no sound\n"));
        assertTrue(logs, logs.contains("Logger Initialized"));

        Mp3Player.instance.returnToMain(); // Help > Send Logs sends at once, with no note
        Device.waitFor("the main screen", () -> Device.current() instanceof MainScreen);
        Device.menu("Help");
        Device.waitFor("Help", () -> Device.current() instanceof HelpScreen);
        // From Help, Send Logs sends at once without the note form, so the log records "(none)" as
        // its note.
        Device.menu("Send Logs");
        Device.waitFor("Logs sent", () -> Device.current() instanceof Alert);
        logs = new String(Files.readAllBytes(server.getLogFile().toPath()), "UTF-8");
        assertTrue(logs, logs.contains("note: (none)\n"));
    }

    @Test
    public void j16_sendLogsWithTheServerDownAlertsTheError() throws Exception {
        Logger.getInstance().show(Mp3Player.display); // the log viewer (J17): key 5 sends
        Device.waitFor("the log viewer", () -> Device.current() instanceof Logger);
        Device.key('5');
        Device.waitFor("the note form", () -> Device.current() instanceof Form);
        // Binding a free port and closing it leaves a port nothing listens on; used as the proxy
        // port, it makes the send fail to connect.
        ServerSocket down = new ServerSocket(0);
        System.setProperty("http.proxyPort", "" + down.getLocalPort());
        down.close();
        try {
            Device.command(command(Device.current(), "Send"));
            Device.waitFor("the alert", () -> Device.current() instanceof Alert);
            Alert alert = (Alert) Device.current();
            assertSame(AlertType.ERROR, alert.getType());
            // The error alert names the logs URL it failed to reach.
            assertTrue(alert.getString(), alert.getString().startsWith("Log sending failed to http://media.example/player/logs"));
        } finally {
            System.setProperty("http.proxyPort", "" + server.getPort());
        }
    }

    private static boolean hasMenu(String label) {
        for (Object c : settings.menuCommands) {
            if (label.equals(((Command) c).getLabel())) {
                return true;
            }
        }
        return false;
    }

    /** A command of an LCDUI screen, as its soft key or menu offers it. */
    private static Command command(Displayable screen, String label) throws Exception {
        // getCommands is not public, so the command list is read by reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(screen)) {
            if (label.equals(((Command) c).getLabel())) {
                return (Command) c;
            }
        }
        return null;
    }

    private static String text(Widget panel) throws Exception {
        // Returns null for a missing panel or one that is not a MessagePanel, so the waitFor
        // conditions can keep polling while no message is showing.
        if (!(panel instanceof MessagePanel)) {
            return null;
        }
        java.lang.reflect.Field text = MessagePanel.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(panel);
    }
}
