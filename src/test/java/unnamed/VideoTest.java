package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.MediaFiles.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;

/** J11: a video item plays on the Video screen. */
public class VideoTest {
    @Test
    public void aClipOpensTheVideoScreenWhichPausesGoesFullScreenAndBack() throws Exception {
        Device.boot();
        PlaybackController playback = Mp3Player.playback;
        put("Video/clip.3gp", new byte[80000]); // 5 s at the 3GPP rate
        add("Video/", "clip.3gp");
        Device.game(Canvas.RIGHT); // the Playlists tab
        Device.game(Canvas.DOWN);
        Device.game(Canvas.FIRE); // Default opens
        Device.game(Canvas.FIRE); // the clip plays
        Device.waitFor("the Video screen", () -> Device.current() instanceof VideoScreen);
        Device.waitFor("Opening.... gone", () -> Device.panel() == null);
        VideoScreen video = (VideoScreen) Device.current();
        assertTrue(drawn(null).containsAll(Arrays.asList("Video", "00:00", "00:05", "Full Screen", "Back")));

        Device.game(Canvas.FIRE); // pause, with a snapshot taken
        assertEquals(2, playback.state);
        Device.game(Canvas.FIRE); // play on
        assertEquals(0, playback.state);

        Device.key(-6); // Full Screen
        assertEquals(video.getWidth(), video.videoControl.getDisplayWidth());
        assertFalse(drawn(null).contains("Full Screen"));
        Device.key(-7); // Back leaves full screen
        assertEquals(176, video.videoControl.getDisplayWidth());
        assertTrue(drawn(null).contains("Full Screen"));
        Device.key(-7); // Back, pausing
        Device.waitFor("the main screen", () -> Device.current() == Mp3Player.instance.mainScreen);
        assertEquals(2, playback.state);
    }
}
