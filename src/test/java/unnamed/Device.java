package unnamed;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;
import stubs.StandInServer;

/** Boots the real MIDlet in MicroEmulator's Headless host inside the test JVM and drives its screens. */
final class Device {
    /** The emulated phone's home: record stores under .microemulator, its file system root under root. */
    static File home;
    static File root;

    /** Boots with a fresh device folder; the MIDlet is up once the main screen is current. */
    static void boot() throws Exception {
        home = Files.createTempDirectory("device").toFile();
        boot(home);
    }

    static void boot(File deviceHome) throws Exception {
        home = deviceHome;
        root = new File(home, ".microemulator/filesystem/c");
        root.mkdirs();
        System.setProperty("user.home", home.getPath());
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "--impl",
            "org.microemu.cldc.file.FileSystem", Mp3Player.class.getName(), "--propertiesjad", "target/MediaPlayer.jad"});
        waitFor("the main screen", () -> current() instanceof MainScreen);
    }

    /** Starts the stand-in server over the folder on a free port and points the emulator's HTTP proxy at it. */
    static StandInServer serve(File folder) throws Exception {
        StandInServer server = new StandInServer(0, folder);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getPort());
        return server;
    }

    static Displayable current() {
        return Mp3Player.display == null ? null : Mp3Player.display.getCurrent();
    }

    static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key, as the phone's keypad does, and waits until the events are handled. */
    static void key(int keyCode) throws Exception {
        access().keyPressed(keyCode);
        access().keyReleased(keyCode);
        settle();
    }

    /** Presses the key that gives a game action (Canvas.UP, DOWN, LEFT, RIGHT, FIRE). */
    static void game(int action) throws Exception {
        key(((Canvas) current()).getKeyCode(action));
    }

    static void tap(int x, int y) throws Exception {
        access().pointerPressed(x, y);
        access().pointerReleased(x, y);
        settle();
    }

    /** Gives a command to the current screen, as its menu does. */
    static void command(Command command) throws Exception {
        access().commandAction(command, current());
        settle();
    }

    /** Picks a command of the current CommandCanvas as the user does: from its Options menu, or its soft key. */
    static void menu(String label) throws Exception {
        CommandCanvas canvas = (CommandCanvas) current();
        for (int i = 0; i < canvas.menuCommands.size(); i++) {
            if (label.equals(((Command) canvas.menuCommands.elementAt(i)).getLabel())) {
                key(-7);
                if (canvas.menuCommands.size() > 1) {
                    for (int j = 0; j < i; j++) {
                        game(Canvas.DOWN);
                    }
                    game(Canvas.FIRE);
                }
                return;
            }
        }
        key(-6);
    }

    /** The panel on top of the CommandCanvas stack, or null. */
    static Widget panel() {
        return CommandCanvas.peekScreen();
    }

    /** Waits until the events queued so far on the display's thread are handled. */
    static void settle() throws Exception {
        final Object done = new Object();
        final boolean[] ran = {false};
        Mp3Player.display.callSerially(() -> {
            synchronized (done) {
                ran[0] = true;
                done.notifyAll();
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 5000;
            while (!ran[0] && System.currentTimeMillis() < end) {
                done.wait(100);
            }
        }
    }

    /** Waits up to 15 s for a condition, failing with what was awaited. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private Device() {
    }
}
