package unnamed;

import static org.junit.Assert.assertFalse;
import static unnamed.MediaFiles.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.device.DeviceFactory;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;

/** J8 with J7: a track started on the Playlists tab keeps the Player tab's time and progress moving. */
public class PlayerRepaintTest {
    @Test
    public void thePlayerTabGoesOnRepaintingWithoutKeys() throws Exception {
        Device.boot();
        put("Music/a.mp3", mp3(6000));
        add("Music/", "a.mp3"); // into Default
        Device.game(Canvas.RIGHT); // the Playlists tab
        Device.game(Canvas.DOWN);
        Device.game(Canvas.FIRE); // Default opens
        Device.game(Canvas.FIRE); // a.mp3 plays
        Device.waitFor("a.mp3", () -> Mp3Player.playback.state == 0);
        Device.game(Canvas.LEFT); // the Player tab
        Thread.sleep(500);
        int[] before = shown();
        Thread.sleep(1500);
        assertFalse("the elapsed time moved on the display", Arrays.equals(before, shown()));
    }

    /** The pixels of what the emulator's display last painted on a repaint. */
    private static int[] shown() {
        Image display = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        int[] pixels = new int[display.getWidth() * display.getHeight()];
        display.getRGB(pixels, 0, display.getWidth(), 0, 0, display.getWidth(), display.getHeight());
        return pixels;
    }
}
