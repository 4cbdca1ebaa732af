package unnamed;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.microemu.device.j2se.J2SEDisplayGraphics;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;

/** Media the playback tests make under Device.root, and what a screen draws. */
final class MediaFiles {
    /** MPEG-1 Layer III, 128 kbit/s, 44.1 kHz: 417 bytes and 26.12 ms a frame. */
    static byte[] mp3(int millis) {
        byte[] audio = new byte[(int) (millis / 26.122 + 1) * 417];
        for (int at = 0; at < audio.length; at += 417) {
            audio[at] = (byte) 0xFF;
            audio[at + 1] = (byte) 0xFB;
            audio[at + 2] = (byte) 0x90;
        }
        return audio;
    }

    /** 8 kHz 8-bit mono PCM. */
    static byte[] wav(int millis) {
        int n = millis * 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes(), 0, 4);
        le(out, 36 + n);
        out.write("WAVEfmt ".getBytes(), 0, 8);
        le(out, 16);
        le(out, 1 | 1 << 16); // PCM, mono
        le(out, 8000);
        le(out, 8000);
        le(out, 1 | 8 << 16); // block align 1, 8 bits
        out.write("data".getBytes(), 0, 4);
        le(out, n);
        out.write(new byte[n], 0, n);
        return out.toByteArray();
    }

    /** An ID3v2.3 tag with text frames (id, text, id, text...) and, when picture is not null, an APIC. */
    static byte[] id3v23(byte[] picture, String... frames) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < frames.length; i += 2) {
            frame(body, frames[i], cat(new byte[1], frames[i + 1].getBytes()));
        }
        if (picture != null) {
            frame(body, "APIC", cat("\0image/png\0\3\0".getBytes(), picture));
        }
        int size = body.size();
        byte[] header = {'I', 'D', '3', 3, 0, 0, (byte) (size >> 21 & 127), (byte) (size >> 14 & 127), (byte) (size >> 7 & 127), (byte) (size & 127)};
        return cat(header, body.toByteArray());
    }

    /** An ID3v1.1 tag: title, artist, album, year, track 7, genre 12. */
    static byte[] id3v1(String title, String artist, String album, String year) {
        byte[] tag = new byte[128];
        String text = "TAG" + pad(title, 30) + pad(artist, 30) + pad(album, 30) + pad(year, 4);
        System.arraycopy(text.getBytes(), 0, tag, 0, text.length());
        tag[126] = 7;
        tag[127] = 12;
        return tag;
    }

    static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    static byte[] cat(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /** Writes the file under the device's root c/ and returns its URL. */
    static String put(String path, byte[] data) throws IOException {
        File file = new File(Device.root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return "file:///c/" + path;
    }

    /** Adds a file as the Files tab's add task does: into the list the Playlists tab has open (else Default). */
    static void add(String folder, String name) throws Exception {
        Field tabs = TabbedScreen.class.getDeclaredField("tabs");
        tabs.setAccessible(true);
        AppStrings files = (AppStrings) ((CanvasItem[]) tabs.get(Mp3Player.instance.mainScreen))[2];
        files.currentPath = "file:///c/" + folder;
        AppStrings.addFileToList(files, name, Mp3Player.instance.playlists.getTargetList(false));
    }

    /** Paints the current screen and returns the strings it drew; the images it drew go to images, when given. */
    static List<String> drawn(List<Image> images) {
        CommandCanvas screen = (CommandCanvas) Device.current();
        BufferedImage image = new BufferedImage(screen.getWidth(), 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D awt = image.createGraphics();
        awt.setClip(0, 0, image.getWidth(), image.getHeight());
        List<String> texts = new ArrayList<>();
        screen.paint(new J2SEDisplayGraphics(awt, null) {
            public void drawString(String s, int x, int y, int anchor) {
                texts.add(s);
                super.drawString(s, x, y, anchor);
            }

            public void drawImage(Image img, int x, int y, int anchor) {
                if (images != null) {
                    images.add(img);
                }
                super.drawImage(img, x, y, anchor);
            }
        });
        return texts;
    }

    private static void frame(ByteArrayOutputStream out, String id, byte[] data) {
        out.write(id.getBytes(), 0, 4);
        byte[] size = {(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length, 0, 0};
        out.write(size, 0, 6);
        out.write(data, 0, data.length);
    }

    private static String pad(String s, int n) {
        StringBuilder b = new StringBuilder(s);
        while (b.length() < n) {
            b.append('\0');
        }
        return b.toString();
    }

    private static void le(ByteArrayOutputStream out, int v) {
        out.write(new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)}, 0, 4);
    }

    private MediaFiles() {
    }
}
