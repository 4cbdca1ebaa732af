/*
 * Handles events from the player of a local file. It pauses playback when the audio device is
 * taken and resumes it when the device returns. At the end of a track it leaves any video screen,
 * drops the video control and asks the controller for the next track.
 */
package unnamed;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

final class FilePlayerListener implements PlayerListener {

    private final PlaybackController	playback;

    FilePlayerListener (
		final PlaybackController cntrlr) {
	playback	= cntrlr;
    }

    public final void playerUpdate	(
	final Player	player,
	final String	event,
	final Object	data
    ) {
	Logger.debug	("FP Event:"	+ event	+ " "+ data);

	// Events that carry a VolumeControl are volume changes and need no action here.
	if (!(data instanceof VolumeControl)) {
	    if (event.equals("deviceUnavailable")
	    ) {
		// Pauses only from state 0, the value set while a player runs.
		if (playback.state == 0) {
		    playback.pause ();
		}

	    } else if (event.equals("deviceAvailable")
	    ) {
		if (playback.state == 2) {
		    playback.resume();
		}

	    } else if (event.equals("endOfMedia")
	    ) {
		Logger.debug ("Calling playNext");

		if ( Mp3Player.display.getCurrent() == playback.videoDisplay ) {
		    Mp3Player.display.setCurrent (Mp3Player.instance.mainScreen);
		}

		if( playback.videoControl != null ) {
		    playback.videoControl.setVisible(false);
		    playback.videoControl = null;
		}

		playback.videoDisplay       = null;
		playback.playNext( false );

	    } else if (event.equals("stopped")
	    ) {
	    }
	}
    }
}
