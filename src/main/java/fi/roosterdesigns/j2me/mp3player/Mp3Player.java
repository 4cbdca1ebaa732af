/*
 * Starts the player and holds its shared state. startApp shows a splash and hands setup to a
 * background thread, which loads saved equalizer settings, builds the playlists, the three-tab
 * main screen and the playback controller, and then replaces the splash with the main screen. The
 * static instance, display and playback are how listeners and tasks elsewhere reach the MIDlet,
 * its display and the player. Errors appear as message panels pushed over the main screen, and
 * shutdown stops playback and saves the settings before the MIDlet ends.
 */
package fi.roosterdesigns.j2me.mp3player;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.AppStrings;
import unnamed.CanvasItem;
import unnamed.CommandCanvas;
import unnamed.CommandSet;
import unnamed.EqualizerSettings;
import unnamed.Host;
import unnamed.Logger;
import unnamed.MainScreen;
import unnamed.MessagePanel;
import unnamed.PlaybackController;
import unnamed.PlaylistManager;
import unnamed.PlaylistScreen;
import unnamed.ResourceLoader;
import unnamed.SplashScreen;
import unnamed.Theme;

/** The MIDlet: builds the tabbed main screen behind a splash and owns the player. */
public class Mp3Player extends MIDlet implements CommandListener {
    public static Mp3Player instance;
    public static Display display;
    public static PlaybackController playback;
    public Host eventHandler;
    public MainScreen mainScreen;
    public PlaylistManager playlists;
    public ResourceLoader adManager;

    protected void startApp() {
        // startApp runs again when the MIDlet resumes after a pause, so a set instance means setup
        // has already run and the screens and player must not be built twice.
        if (instance != null) {
            return;
        }
        instance = this;
        display = Display.getDisplay(this);
        display.setCurrent(new SplashScreen());
        // Setup runs off the event thread so the splash can be painted while the settings, screens
        // and skin load.
        new Thread(new Runnable() {
            public void run() {
                start();
            }
        }).start();
    }

    private void start() {
        Logger logger = Logger.getInstance(getAppProperty("MIDlet-Name"));
        try {
            EqualizerSettings.load();
        } catch (Exception e) {
            Logger.info("no saved settings: " + e); // first run: the store is not there yet
        }
        adManager = new ResourceLoader(this);
        logger.setTarget(adManager.str2, display);
        playlists = new PlaylistManager();
        mainScreen = new MainScreen();
        eventHandler = new Host(mainScreen);
        // Three tabs are added here, matching the count MainScreen passes to its base: Host, then
        // the playlist screen, then AppStrings.
        mainScreen.addTab(eventHandler);
        PlaylistScreen playlistScreen = new PlaylistScreen(mainScreen, playlists);
        playlists.setListener(playlistScreen);
        mainScreen.addTab(playlistScreen);
        mainScreen.addTab(new AppStrings(mainScreen, playlists));
        mainScreen.setCommandListener(mainScreen);
        mainScreen.setActive(true);
        // The controller is built from the playlists, so it comes after them; until this line
        // playback is null, which shutdown checks for.
        playback = new PlaybackController(playlists);
        Theme.loadSkin(this);
        // The splash stays up until everything above is built.
        display.setCurrent(mainScreen);
    }

    /** Shows a player error on the current screen: 1 nothing to play, 4 media can't be opened, 5 no permission. */
    public static void showError(int code) {
        String text;
        switch (code) {
            case 1: text = "Nothing to play"; break;
            case 5: text = "No permission to open the media"; break;
            default: text = "Media can't be opened"; break;
        }
        // The panel is five sixths of the screen wide and half as tall; a 240x320 screen gives a
        // 200x160 panel.
        MessagePanel panel = new MessagePanel(text, CanvasItem.getScreenWidth() * 5 / 6, CanvasItem.getScreenHeight() * 3 / 6);
        panel.setCommands(CommandSet.okCommand, null);
        // The MIDlet listens so that its commandAction closes the panel on Ok.
        panel.setCommandListener(instance);
        CommandCanvas.pushScreen(panel);
        instance.returnToMain();
    }

    public void returnToMain() {
        display.setCurrent(mainScreen);
        mainScreen.repaint();
    }

    public void shutdown() {
        if (playback != null) {
            // playback is still null if shutdown comes before the setup thread has created the
            // controller.
            playback.stop();
        }
        EqualizerSettings.save();
        notifyDestroyed();
    }

    /** The panels this MIDlet listens to ("Adding..." with Hide, error messages with Ok) close on either command. */
    public void commandAction(Command command, Displayable displayable) {
        if (command == CommandSet.hideCommand || command == CommandSet.okCommand) {
            // The displayable must be a Canvas here, or the cast below throws.
            CommandCanvas.popScreen();
            ((Canvas) displayable).repaint();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
