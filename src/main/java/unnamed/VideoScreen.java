/*
 * Canvas that shows video through a VideoControl and overlays the position text, remaining text
 * and progress image from Mp3Player.playback. It handles keys for volume, seeking, pause or
 * resume, and leaving full screen. While playback state is not 2, each paintContent queues run
 * through callSerially, and run repaints the bottom strip, which gives a refresh loop that stops
 * once state is 2. Pausing captures a snapshot frame that is drawn while paused. Back first leaves
 * full screen and only returns to the previous screen on a later press.
 */
package unnamed;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

/**
 * Screen for watching video
 */
public final class VideoScreen extends CommandCanvas implements Runnable, CommandListener {

    // Screen to return to
    private Displayable returnScreen;

    // Display control for the video
    public VideoControl videoControl;

    // Snapshot shown while paused
    private Image snapshot;

    // "Full Screen" toggle command
    private Command fullScreenCommand = new Command("Full Screen", Command.SCREEN, 0);

    // Position of the snapshot
    public int snapX;
    public int snapY;

    // If true, we're in full-screen mode
    private boolean fullScreen = false;

    // Top of the region repainted by run()
    private int barTop = 0;

    /**
     * Constructor
     * 
     * @param scr
     *        Screen to return to
     * @param vc
     *        VideoControl for the video
     */
    public VideoScreen(Displayable scr, VideoControl vc) {
	setHeader("Video");

	returnScreen = scr;
	videoControl = vc;
	addCommand(CommandSet.backCommand);
	addCommand(fullScreenCommand);

	setCommandListener(this);
    }

    public final void showNotify() {
	videoControl.setVisible(true);
    }

    public final void hideNotify() {
	videoControl.setVisible(false);
    }

    /**
     * Raw key codes -36 and -37 change the volume before any game-action mapping. In full screen,
     * any other key except FIRE, LEFT or RIGHT leaves full screen, and fullScreen is cleared even
     * if setDisplayFullScreen throws.
     */
    protected final void onUnhandledKey(int paramInt) {
	switch (paramInt) {
	case -36:
	    Mp3Player.playback.volumeUp();
	    return;
	case -37:
	    Mp3Player.playback.volumeDown();
	    return;
	}

	// Handle toggling out of full-screen
	if (fullScreen && getGameAction(paramInt) != Canvas.FIRE && getGameAction(paramInt) != Canvas.LEFT
		&& getGameAction(paramInt) != Canvas.RIGHT) {
	    fullScreen = false;
	    addCommand(fullScreenCommand);

	    try {
		videoControl.setDisplayFullScreen(false);
		return;
	    } catch (MediaException localMediaException) {
		localMediaException.printStackTrace();
		return;
	    }
	}

	// Handle rewind/fast forward and pause/play
	switch (getGameAction(paramInt)) {
	// Resuming clears the snapshot so no stale frame is drawn; otherwise captureSnapshot pauses
	// playback and grabs the frame.
	case Canvas.FIRE:
	    // State 2: paused
	    if (Mp3Player.playback.state == 2) {
		Mp3Player.playback.resume();
		snapshot = null;
	    } else {
		captureSnapshot();
	    }
	    return;

	case Canvas.LEFT:
	    Mp3Player.playback.rewind();
	    break;

	case Canvas.RIGHT:
	    Mp3Player.playback.fastForward();
	    break;
	}

    }

    /**
     * Repaints only the strip from barTop down, that is, the time texts and the progress bar, not
     * the whole canvas.
     */
    public final void run() {
	repaintRegion(0, barTop, getWidth(), getHeight() - barTop);
    }

    protected final void paintContent(Graphics graphics) {
	Image progressImage = Mp3Player.playback.getProgressImage();
	graphics.setColor(Theme.backgroundColor);
	graphics.fillRect(0, 0, getWidth(), getHeight());

	// Display the video paused
	if (Mp3Player.playback.state == 2 && snapshot != null) {
	    graphics.drawImage(snapshot, snapX, snapY, Graphics.TOP | Graphics.LEFT);
	}

	// The progress image is centred and sits 2 pixels above the bottom edge; with width 176, image
	// width 120, height 208 and image height 10, startx is 28 and starty is 196. The texts use a
	// BOTTOM anchor at starty, so they sit just above the bar, and the remaining text ends at x =
	// 148.
	int startx = (getWidth() - progressImage.getWidth()) / 2;
	int starty = getHeight() - progressImage.getHeight() - 2;

	graphics.setColor(Theme.textColor);
	graphics.drawString(Mp3Player.playback.getPositionText(), startx, starty, Graphics.BOTTOM | Graphics.LEFT);
	graphics.drawString(Mp3Player.playback.getRemainingText(), getWidth() - startx, starty,
		Graphics.BOTTOM | Graphics.RIGHT);

	graphics.drawImage(progressImage, startx, starty, Graphics.TOP | Graphics.LEFT);

	if (Mp3Player.playback.state != 2) {
	    // barTop includes the text line above the bar; with a 14-pixel font it is 196 - 14 - 1 =
	    // 181.
	    barTop = starty - graphics.getFont().getHeight() - 1;
	    Mp3Player.display.callSerially(this);
	}
    }

    public final void commandAction(Command command, Displayable localDisplayable) {
	if (command == CommandSet.backCommand) {
	    // Return to previous screen
	    if (fullScreen) {
		// fullScreen stays true if leaving full screen throws, so the next Back retries instead of
		// leaving the screen.
		try {
		    videoControl.setDisplayFullScreen(false);
		    fullScreen = false;
		    addCommand(fullScreenCommand);
		} catch (MediaException localMediaException) {
		    localMediaException.printStackTrace();
		}

		return;
	    }

	    // captureSnapshot also pauses playback, so the video is paused while another screen is
	    // shown.
	    videoControl.setVisible(false);
	    captureSnapshot();
	    Mp3Player.display.setCurrent(returnScreen);
	} else if (command == fullScreenCommand) {
	    // Display in full-screen mode
	    try {
		// fullScreen is set and the command removed only after setDisplayFullScreen succeeds. On
		// MediaException a message panel is pushed, sized 5/6 of the width and half the height,
		// and its OK command comes back to this listener.
		videoControl.setDisplayFullScreen(true);
		fullScreen = true;
		removeCommand(fullScreenCommand);
	    } catch (MediaException localMediaException1) {

		// Full-screen not supported, display an error
		Widget fullScreenAlert = new MessagePanel("Full Screen not supported", 5 * getWidth() / 6,
			3 * getHeight() / 6);
		fullScreenAlert.setCommands(CommandSet.okCommand, null);
		fullScreenAlert.setCommandListener(this);
		CommandCanvas.pushScreen(fullScreenAlert);
	    }
	} else if (command == CommandSet.okCommand) {
	    // Hide the full-screen not supported alert
	    CommandCanvas.popScreen();
	}
    }

    public final boolean handleKey(int key) {
	// Soft keys are intercepted only when more than one menu command exists and playback is not in
	// state 2. They pause with a snapshot and return true; every other case returns false.
	if (super.menuCommands.size() > 1 && (InputMode.isLeftSoftKey(key) || InputMode.isRightSoftKey(key))) {
	    if (Mp3Player.playback.state != 2) {
		captureSnapshot();
		repaint();
		return true;
	    }
	}

	return false;
    }

    /**
     * Captures a snapshot of the current video frame
     */
    private void captureSnapshot() {
	// Playback is paused first, so it stays paused even if the snapshot fails. A null byte array
	// leaves the previous snapshot in place.
	Mp3Player.playback.pause();

	try {
	    byte[] snapshotBytes = videoControl.getSnapshot(null);
	    if (snapshotBytes != null) {
		snapshot = Image.createImage(snapshotBytes, 0, snapshotBytes.length);
	    }

	    Logger.debug("XMX180XMX" + snapshot);
	} catch (MediaException mm) {
	    // Snapshots not supported, log the error
	    mm.printStackTrace();
	    Logger.error(mm.getClass().getName() + "XMX181XMX" + mm.getMessage());

	} catch (SecurityException s) {
	    // A SecurityException is handled by the application's error path rather than only being
	    // logged.
	    Mp3Player.instance.eventHandler.setState((byte) 1);

	    Mp3Player.showError(5);

	} catch (Exception c) {
	    c.printStackTrace();
	    Logger.error(c.getClass().getName() + "XMX182XMX" + c.getMessage());
	}
    }
}
