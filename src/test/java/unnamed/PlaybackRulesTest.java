package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.MediaFiles.*;

import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

import org.junit.BeforeClass;
import org.junit.Test;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;

/** The rules J8, J9 and J11 rest on, on the booted MIDlet's own lists and player. */
public class PlaybackRulesTest {
    private static PlaylistManager lists;
    private static Playlist fastTrack, main, second;

    @BeforeClass
    public static void boot() throws Exception {
        Device.boot();
        lists = Mp3Player.instance.playlists;
        fastTrack = (Playlist) lists.getRootPlaylist().getChild(0);
        main = lists.getTargetList(false); // Default
        second = new Playlist("http://host/second.m3u"); // as a playlist URL makes one
        lists.getRootPlaylist().addItem(second, true);
    }

    private static MediaItem track(Playlist list, String name) {
        MediaItem item = new AudioTrack("file:///c/" + name);
        list.addItem(item, true);
        return item;
    }

    @Test(timeout = 30000)
    public void nextAndPreviousTrack() throws Exception {
        EqualizerSettings.shuffleEnabled = false;
        EqualizerSettings.repeatEnabled = false;
        assertNull("nothing anywhere", lists.nextTrack(null));
        MediaItem a = track(main, "a.mp3"), b = track(main, "b.mp3"), c = track(second, "c.mp3");
        MediaItem q1 = track(fastTrack, "q1.mp3"), q2 = track(fastTrack, "q2.mp3");

        assertSame(q1, lists.nextTrack(null));
        assertSame("the queue goes first", q1, lists.nextTrack(a));
        assertSame("a played queue item leaves it", q2, lists.nextTrack(q1));
        assertSame("the queue run out, the lists from their start", a, lists.nextTrack(q2));
        assertTrue(fastTrack.isEmpty());
        assertSame(b, lists.nextTrack(a));
        assertSame("the next list", c, lists.nextTrack(b));
        assertNull("the end of everything", lists.nextTrack(c));
        EqualizerSettings.repeatEnabled = true;
        assertSame(a, lists.nextTrack(c));

        assertSame(b, lists.previousTrack(c));
        assertSame(a, lists.previousTrack(b));
        assertNull("before the first", lists.previousTrack(a));
        MediaItem q3 = track(fastTrack, "q3.mp3");
        assertSame(q3, lists.previousTrack(b));
        assertSame(a, lists.previousTrack(q3));
        assertTrue(fastTrack.isEmpty());

        EqualizerSettings.shuffleEnabled = true;
        Set<MediaItem> seen = new HashSet<>();
        for (long end = System.currentTimeMillis() + 5000; seen.size() < 3 && System.currentTimeMillis() < end; Thread.sleep(1)) {
            seen.add(lists.nextTrack(a)); // seeded by the clock's ms
        }
        assertEquals("random, over all the lists' tracks", new HashSet<>(java.util.Arrays.asList(a, b, c)), seen);
        MediaItem q4 = track(fastTrack, "q4.mp3");
        assertSame("the queue goes first, random or not", q4, lists.nextTrack(a));
        fastTrack.removeItem(q4);
        EqualizerSettings.shuffleEnabled = false;

        Playlist gone = new Playlist(77, "Gone");
        lists.getRootPlaylist().addItem(gone, false);
        MediaItem d = track(gone, "d.mp3");
        lists.getRootPlaylist().removeItem(gone); // the list of the track playing removed
        assertSame("Repeat: from the start", a, lists.nextTrack(d));
        assertNull(lists.previousTrack(d));

        Playlist sub = new Playlist("Sub");
        main.addItem(sub, true);
        MediaItem e = track(sub, "e.mp3");
        assertSame(e, main.removeItem(e));
        assertTrue("taken from the list that holds it", sub.isEmpty());
        main.removeItem(a);
        main.removeItem(b);
        second.removeItem(c);
        EqualizerSettings.shuffleEnabled = true;
        assertNull("only lists in the lists: nothing", lists.nextTrack(a));
        assertNull(lists.previousTrack(a));
        EqualizerSettings.shuffleEnabled = false;
    }

    @Test
    public void id3v23AndV1Tags() throws Exception {
        byte[] v2 = cat(id3v23(png(400, 200), "TIT2", "Alpha", "TPE1", "Band", "TALB", "Album"), mp3(100));
        EqualizerSettings.setOptionFlag(4, true); // Album Art
        AudioTrack tagged = read("a.mp3", v2);
        assertEquals("Band Alpha", tagged.getTitle());
        assertEquals("Alpha\nAlbum\nBand\n", tagged.getFileName());
        assertTrue(tagged.hasAlbumArt);
        Image art = ((ID3Tag) tagged.info).albumArt; // fitted to the Player tab, its aspect kept
        assertTrue(art.getWidth() <= Host.textWidth && Math.abs(art.getWidth() - 2 * art.getHeight()) <= 1);
        assertNotNull(ImageScaler.loadImage(put("a.mp3", v2)));

        EqualizerSettings.setOptionFlag(4, false);
        tagged = read("a.mp3", v2);
        assertFalse(tagged.hasAlbumArt);
        assertNull(tagged.info.getFrame("APIC"));
        assertNull(ImageScaler.loadImage(put("a.mp3", v2)));

        byte[] v24 = cat(id3v23(null, "TIT2", "Alpha"), mp3(100));
        v24[3] = 4;
        assertFalse(new ID3Tag().parse(new ByteArrayInputStream(v24, 3, v24.length)));

        AudioTrack old = read("Old Song.mp3", cat(mp3(100), id3v1("Beta", "Crew", "Disc", "1999")));
        assertEquals("Crew Beta", old.getTitle());
        assertEquals("Beta\nDisc\nCrew\n1999", old.getFileName());
        assertEquals("7", old.info.getFrame("TRCK"));
        assertEquals("12", old.info.getFrame("TCON"));
        assertEquals("Old Song", read("Old Song.mp3", mp3(100)).getTitle());
    }

    @Test
    public void tagsReadFromAStreamThatGivesFewerBytesACall() throws Exception {
        assertEquals("Band Alpha", readChunked("a.mp3", cat(id3v23(null, "TIT2", "Alpha", "TPE1", "Band"), mp3(100))).getTitle());
        assertEquals("Beta\nDisc\nCrew\n1999", readChunked("b.mp3", cat(mp3(100), id3v1("Beta", "Crew", "Disc", "1999"))).getFileName());
    }

    @Test
    public void tagTextEncodings() throws Exception {
        byte[] v1 = cat(mp3(100), id3v1("Cafe", "Crew", "Disc", "1999"));
        v1[v1.length - 122] = (byte) 0xE9; // ID3v1 text is Latin-1
        v1[v1.length - 1] = (byte) 255; // no genre
        AudioTrack old = read("b.mp3", v1);
        assertEquals("Crew Caf\u00e9", old.getTitle());
        assertEquals("255", old.info.getFrame("TCON"));

        byte[] v2 = id3v23(null, "TIT2", "12345678");
        System.arraycopy(cat(new byte[] {1}, "\u00c4bc".getBytes("UTF-16")), 0, v2, 20, 9); // encoding 1: UTF-16 with its BOM
        assertEquals("\u00c4bc", read("a.mp3", cat(v2, mp3(100))).getTitle());

        byte[] art = id3v23(cat(new byte[] {(byte) 0xFE, 0, 0}, png(20, 10)));
        art[20] = 1; // the picture's description in UTF-16: its BOM and two zero bytes
        art[32] = (byte) 0xFF;
        EqualizerSettings.setOptionFlag(4, true); // Album Art
        assertTrue(read("a.mp3", cat(art, mp3(100))).hasAlbumArt);
    }

    /** As read, from a stream that gives at most 2 bytes a read and skips at most 100, as network and buffered streams may. */
    private static AudioTrack readChunked(String name, byte[] data) throws Exception {
        AudioTrack track = new AudioTrack("file:///c/" + name);
        track.readTag(new TagSource(null, new ByteArrayInputStream(data) {
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 2));
            }

            public synchronized long skip(long n) {
                return super.skip(Math.min(n, 100));
            }
        }, "audio/mpeg", (byte) 0), data.length);
        return track;
    }

    /** Reads the tag as the Files tab's add does with Use ID3 Tags on. */
    private static AudioTrack read(String name, byte[] data) throws Exception {
        AudioTrack track = new AudioTrack("file:///c/" + name);
        track.readTag(new TagSource(null, new ByteArrayInputStream(data), "audio/mpeg", (byte) 0), data.length);
        return track;
    }

    @Test
    public void mimeTypes() {
        assertEquals("audio/mp3", new AudioTrack("file:///c/a.MP3").mimeType);
        assertEquals("audio/x-wav", new AudioTrack("file:///c/a.wav").mimeType);
        assertEquals("", new AudioTrack("file:///c/a.ogg").mimeType);
        assertEquals("video/3gpp", new VideoItem("file:///c/v.3gp").mimeType);
        assertEquals("video/3gpp", new VideoItem("file:///c/v.3gpp").mimeType);
        assertEquals("video/mpeg", new VideoItem("file:///c/v.mpg").mimeType);
        assertEquals("video/mpeg", new VideoItem("file:///c/v.mpeg").mimeType);
        assertEquals("video/mp4", new VideoItem("file:///c/v.mp4").mimeType);
        assertEquals("v.3gp", new VideoItem("file:///c/v.3gp").getFileName());
        assertEquals(1, MediaTypes.typeOfExtension("Song.MP3"));
        assertEquals(3, MediaTypes.typeOfExtension("clip.3gp"));
        assertEquals(3, MediaTypes.typeOfExtension("clip.mpg"));
        assertEquals(127, MediaTypes.typeOfExtension("look.gsk"));
        assertEquals(0, MediaTypes.typeOfExtension("song.wav"));
        assertEquals(0, MediaTypes.typeOfExtension("a.dir/song"));
        StringBuffer subtypes = new StringBuffer();
        MediaTypes.appendSubtypes(subtypes);
        assertEquals("mpeg, mp3, wav, 3gpp, mpeg, ", subtypes.toString());
    }

    @Test
    public void positionRemainingAndStreamTexts() throws Exception {
        PlaybackController playback = new PlaybackController(lists);
        playback.currentItem = new AudioTrack("file:///c/a.wav");
        playback.players[0] = Manager.createPlayer(new ByteArrayInputStream(wav(125000)), "audio/x-wav");
        playback.players[0].realize();
        assertEquals("00:00", playback.getPositionText());
        assertEquals("02:05", playback.getRemainingText());
        playback.startTime = System.currentTimeMillis() - 61500;
        assertEquals("01:01", playback.getPositionText());
        assertEquals("01:04", playback.getRemainingText());
        playback.startTime = System.currentTimeMillis() - 126000;
        assertEquals("00:00", playback.getRemainingText());

        playback.currentItem = new Mp3Metadata("http://host/radio");
        assertEquals("0%", playback.getPositionText());
        long[] bytes = {1000, 1024, 1100, 1536, 5L << 20, 3L * (1 << 30) + (1 << 29)};
        String[] texts = {"1000 B", "1024 B", "1.0 kB", "1.5 kB", "5.0 MB", "3.5 GB"};
        for (int i = 0; i < bytes.length; i++) {
            EqualizerSettings.bytesReceived = bytes[i];
            assertEquals(texts[i], playback.getRemainingText());
        }
    }
}
