package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.MediaFiles.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;

/** J8: the Player tab's buttons by keys and touch, its texts, bars and album art. */
public class PlayerTest {
    private PlaybackController playback;

    @Test
    public void buttonsTextsBarsAndAlbumArt() throws Exception {
        Device.boot();
        EqualizerSettings.shuffleEnabled = false;
        EqualizerSettings.useId3Tags = true; // Use ID3 Tags
        EqualizerSettings.setOptionFlag(4, true); // Album Art
        playback = Mp3Player.playback;

        tapButton(1); // play, with nothing to play
        shownOnce("Nothing to play");

        put("Music/a.mp3", cat(id3v23(png(20, 10), "TIT2", "Alpha", "TPE1", "Band"), mp3(3000)));
        put("Other/b.mp3", mp3(3000));
        put("Other/cover.png", png(12, 8));
        put("Other/bad.mp3", "not audio".getBytes());
        add("Music/", "a.mp3");
        add("Other/", "b.mp3");
        add("Other/", "bad.mp3");

        Device.game(Canvas.FIRE); // play: a.mp3
        List<Image> images = new ArrayList<>();
        Device.waitFor("a.mp3", () -> playback.state == 0);
        assertTrue(drawn(images).containsAll(Arrays.asList("Playing", "Alpha", "Band", "00:00", "00:03")));
        assertTrue("the ID3 picture", hasImage(images, 20, 10));
        Thread.sleep(1100);
        assertTrue(drawn(null).containsAll(Arrays.asList("00:01", "00:02")));
        assertTrue("a third of the progress bar", barStarted());

        Device.game(Canvas.FIRE); // pause
        assertEquals(Player.PREFETCHED, playback.players[0].getState());
        assertTrue(!drawn(null).contains("Playing"));
        Device.game(Canvas.FIRE); // play on
        assertEquals(Player.STARTED, playback.players[0].getState());

        for (int i = 0; i < 3; i++) {
            Device.game(Canvas.DOWN); // to the volume bar
        }
        Device.game(Canvas.RIGHT);
        assertEquals(55, volume());
        Device.game(Canvas.LEFT);
        Device.game(Canvas.LEFT);
        assertEquals(45, volume());
        int x = field("volumeBarX"), y = field("volumeBarY"), w = field("volumeBarWidth");
        Device.tap(x + w / 5, Mp3Player.instance.mainScreen.toContentY(y + 5));
        assertEquals(w / 5 * 100 / w, volume());

        for (int i = 0; i < 4; i++) {
            Device.game(Canvas.UP); // to next
        }
        Device.game(Canvas.FIRE);
        playing("b.mp3", images);
        assertTrue("the folder's image", hasImage(images, 12, 8));
        playing("00:01", images);
        Player played = playback.players[0];
        tapButton(2); // stop
        assertEquals(1, playback.state);
        assertNull(playback.players[0]);
        assertEquals("its player released", Player.CLOSED, played.getState());
        assertTrue(drawn(null).containsAll(Arrays.asList("00:00", "b.mp3")) && !barStarted());
        tapButton(1); // play
        playing("b.mp3", images);
        assertTrue(hasImage(images, 12, 8));
        tapButton(0); // next: bad.mp3
        shownOnce("Media can't be opened");
        tapButton(1); // play: bad.mp3 again
        shownOnce("Media can't be opened");
        assertEquals(1, playback.state);
        tapButton(3); // previous
        playing("b.mp3", images);
    }

    /** The error message is up; one Ok closes it. */
    private static void shownOnce(String error) throws Exception {
        Device.waitFor(error, () -> drawn(null).contains(error));
        Device.key(-6);
        assertNull(Device.panel());
    }

    private void playing(String line, List<Image> images) throws Exception {
        Device.waitFor(line, () -> {
            images.clear();
            return playback.state == 0 && drawn(images).contains(line);
        });
    }

    /** The progress bar as the tab last drew it has its start filled and its end not. */
    private boolean barStarted() {
        int[] bar = new int[2];
        Image progress = playback.progressBar.image;
        progress.getRGB(bar, 0, 1, 1, 7, 1, 1);
        progress.getRGB(bar, 1, 1, progress.getWidth() - 2, 7, 1, 1);
        return bar[0] != bar[1];
    }

    /** The volume the player has, checked against the settings and the settings store. */
    private int volume() throws Exception {
        RecordStore store = RecordStore.openRecordStore("mp3settings", false);
        int saved = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt();
        store.closeRecordStore();
        assertEquals(EqualizerSettings.volume, saved);
        assertEquals(saved, ((VolumeControl) playback.players[0].getControl("VolumeControl")).getLevel());
        return saved;
    }

    private static int field(String name) throws Exception {
        java.lang.reflect.Field f = Host.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(Mp3Player.instance.eventHandler);
    }

    private static boolean hasImage(List<Image> images, int w, int h) {
        for (Image i : images) {
            if (i.getWidth() == w && i.getHeight() == h) {
                return true;
            }
        }
        return false;
    }

    private static void tapButton(int i) throws Exception {
        Device.tap(CanvasItem.getScreenWidth() / 24 + Theme.buttonSprite.getWidth() / 2,
            Mp3Player.instance.mainScreen.toContentY(i * (Host.itemHeight + 5) + 10 + Host.itemHeight / 2));
    }
}
