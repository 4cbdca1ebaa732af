package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.MediaFiles.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;

/** J9: at the end of a track the next one starts: the FastTrack queue, then the lists; Repeat; the end. */
public class ContinuousPlayTest {
    @Test
    public void theQueueThenTheListThenTheEndThenRepeat() throws Exception {
        Device.boot();
        EqualizerSettings.shuffleEnabled = false;
        EqualizerSettings.repeatEnabled = false;
        put("Music/1.mp3", mp3(700));
        add("Music/", "1.mp3");
        Mp3Player.instance.playlists.getTargetList(false).addItem(new AudioTrack(put("Music/2.wav", wav(700))), true);
        put("Music/q.mp3", mp3(700));
        Device.game(Canvas.RIGHT); // the Playlists tab
        Device.game(Canvas.FIRE); // FastTrack opens
        add("Music/", "q.mp3"); // into the open list
        Playlist fastTrack = Mp3Player.instance.playlists.getTargetList(false);
        assertEquals("FastTrack", fastTrack.name);
        Device.game(Canvas.LEFT); // the Player tab
        Device.game(Canvas.DOWN);
        Device.game(Canvas.FIRE); // play

        playing("q.mp3");
        playing("1.mp3");
        assertTrue(fastTrack.isEmpty());
        Device.key(-7); // Options
        Device.game(Canvas.FIRE); // Exit
        playing("2.wav");
        assertTrue("the dialog stays", drawn(null).contains("Sure you want to exit?"));
        Device.key(-7); // No
        // stop() sets the state before it closes the players: the end is both
        Device.waitFor("the end", () -> Mp3Player.playback.state == 1 && Mp3Player.playback.players[0] == null);
        assertTrue(!drawn(null).contains("Playing"));

        EqualizerSettings.repeatEnabled = true;
        Device.game(Canvas.FIRE); // play: the last track again
        playing("2.wav");
        playing("1.mp3");
        Device.game(Canvas.DOWN);
        Device.game(Canvas.FIRE); // stop
        assertEquals(1, Mp3Player.playback.state);
    }

    /** Waits until the track plays and the Player tab shows it. */
    private static void playing(String name) throws Exception {
        Device.waitFor(name, () -> Mp3Player.playback.state == 0 && drawn(null).contains(name));
    }
}
