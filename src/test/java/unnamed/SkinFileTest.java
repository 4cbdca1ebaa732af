package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.junit.Test;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;

/** J6: FIRE on a .gsk file in the Files tab. */
public class SkinFileTest {
    @Test
    public void appliesTheSkinFileAtOnceAndKeepsItForTheNextStart() throws Exception {
        Device.boot();
        // the skin format Theme.loadSkin reads: (1, colour no, colour), (2, image no, length, PNG), -1
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        try (DataOutputStream skin = new DataOutputStream(new FileOutputStream(Device.root + "/blue.gsk"))) {
            skin.writeInt(1);
            skin.writeInt(1); // fill colour
            skin.writeInt(0x123456);
            skin.writeInt(1);
            skin.writeInt(5); // highlight colour
            skin.writeInt(0x654321);
            skin.writeInt(2);
            skin.writeInt(10); // folder icon
            skin.writeInt(png.size());
            png.writeTo(skin);
            skin.writeInt(-1);
        }
        MainScreen main = (MainScreen) Device.current();
        Device.tap(main.getWidth() * 5 / 6, 2);
        AppStrings files = (AppStrings) FilesTest.tab(main, 2);
        FilesTest.files = files;
        FilesTest.loaded();
        FilesTest.fire("c/");
        FilesTest.loaded();
        FilesTest.fire("blue.gsk");

        assertEquals(0x123456, Theme.fillColor);
        assertEquals(0x123456, TabPainter.fillColor);
        assertEquals(0x654321, CanvasItem.scrollbarColor); // the scroll bars take the highlight
        assertEquals(5, Theme.folderIcon.getHeight());
        // the next start reads the skin back from the record store
        Theme.fillColor = 0;
        Theme.loadSkin(Mp3Player.instance);
        assertEquals(0x123456, Theme.fillColor);
    }
}
