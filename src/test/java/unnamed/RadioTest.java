package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;
import stubs.StandInServer;

/** J7 Add URL and J10 stream radio on the Playlists tab, the stand-in server as the emulator's HTTP proxy. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RadioTest {
    static StandInServer server;
    static File media;

    @BeforeClass
    public static void boot() throws Exception {
        File folder = Files.createTempDirectory("server").toFile();
        media = new File(folder, "media");
        media.mkdirs();
        server = Device.serve(folder);
        Device.boot();
        EqualizerSettings.shuffleEnabled = false; // Random (on at first start) off: the list's end stops
        Device.game(Canvas.RIGHT); // the Playlists tab
    }

    @Test
    public void j07_addUrlMakesAStreamItemOrAListAndShowsAnHttpError() throws Exception {
        // an ID3v2.3 tag with the title, then MPEG frames
        byte[] tag = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 20, 'T', 'I', 'T', '2', 0, 0, 0, 10, 0, 0, 0,
            'R', 'a', 'd', 'i', 'o', ' ', 'O', 'n', 'e'};
        byte[] frames = mp3(10);
        byte[] radio = new byte[tag.length + frames.length];
        System.arraycopy(tag, 0, radio, 0, tag.length);
        System.arraycopy(frames, 0, radio, tag.length, frames.length);
        Files.write(new File(media, "radio.mp3").toPath(), radio);
        Files.write(new File(media, "list.m3u").toPath(),
            "#EXTM3U\n#EXTINF:-1,One\nhttp://radio.example/radio.mp3\nhttp://radio.example/radio.mp3?b\n".getBytes());
        Playlist root = Mp3Player.instance.playlists.getRootPlaylist();
        Playlist defaultList = (Playlist) root.getChild(1);

        Device.menu("Add");
        FieldForm form = (FieldForm) Device.panel();
        form.setFieldText(0, "http://radio.example/radio.mp3"); // typing is J24's
        Device.game(Canvas.DOWN);
        assertNull("no Ok while Name is empty", form.leftCommand);
        form.setFieldText(1, "Radio");
        Device.game(Canvas.UP);
        assertSame(CommandSet.okCommand, form.leftCommand);
        Device.key(-6);
        Device.waitFor("the stream item", () -> defaultList.children.items.size() == 1);
        MediaItem item = defaultList.getChild(0);
        assertEquals(2, item.dataType); // drawn with the cloud icon
        assertEquals("Radio One", item.getTitle().trim());

        int lists = root.children.items.size();
        add("http://radio.example/list.m3u", "Jazz");
        Device.waitFor("the new list", () -> root.children.items.size() == lists + 1
            && ((Playlist) root.getChild(lists)).children.items.size() == 2);
        Playlist jazz = (Playlist) root.getChild(lists);
        assertEquals("Jazz", jazz.getTitle());
        assertEquals("http://radio.example/radio.mp3?b", jazz.getChild(1).path);
        Device.game(Canvas.DOWN); // Remove takes the list out again
        Device.game(Canvas.DOWN);
        Device.menu("Remove");
        assertEquals(lists, root.children.items.size());
        Device.game(Canvas.UP); // the highlight back on FastTrack

        add("http://radio.example/none.mp3", "None");
        Device.waitFor("the error", () -> Device.panel() instanceof MessagePanel);
        assertEquals("Server error 404", text(Device.panel()));
        Device.key(-6); // Ok
    }

    @Test
    public void j10_httpStreamOpensThenPlaysChunkAfterChunkThenBuffersAtItsEnd() throws Exception {
        Files.write(new File(media, "short.mp3").toPath(), mp3(170)); // a 64 kB chunk and a short one
        add("http://radio.example/short.mp3", "Short");
        Device.waitFor("the item", () -> lastOfDefault().path.endsWith("short.mp3"));
        PlaybackController playback = Mp3Player.playback;
        synchronized (playback) { // holds play() back while the panel shows
            playLastOfDefault();
            Device.waitFor("Opening....", () -> "Opening....".equals(text(Device.panel())));
        }
        Device.waitFor("the first chunk playing, the second ready, no panel", () -> playing(0)
            && playback.players[1] != null && Device.panel() == null);
        assertEquals("69.2 kB", playback.getRemainingText()); // 70890 B received
        Device.waitFor("the second chunk playing", () -> playback.currentPlayerIndex == 1 && playing(1));
        synchronized (playback) { // holds back playNext (which finds nothing more)
            Device.waitFor("Buffering at the end", () -> playback.state == 3);
        }
        Device.waitFor("the end", () -> playback.state == 1);
    }

    @Test
    public void j10_icecastStreamIsNamedByItsHeaderAndStopEndsTheReading() throws Exception {
        Files.write(new File(media, "jazzfm.mp3").toPath(), mp3(800)); // more than the buffer holds
        // HTTP goes through a proxy that is down while sockets reach the station, as behind an
        // operator's gateway: adding and playing fall back to the Icecast request
        ServerSocket down = new ServerSocket(0);
        System.setProperty("http.proxyPort", "" + down.getLocalPort());
        down.close();
        System.setProperty("http.nonProxyHosts", "");
        try {
            add("http://127.0.0.1:" + server.getPort() + "/jazzfm.mp3", "Jazz");
            Device.waitFor("the station", () -> "jazzfm".equals(lastOfDefault().getTitle().trim()));
            PlaybackController playback = Mp3Player.playback;
            playLastOfDefault();
            Device.waitFor("the buffer full", () -> playback.state == 0 && playback.players[1] != null
                && "320.0 kB".equals(playback.getRemainingText()));
            assertEquals("100%", playback.getPositionText());
            assertTrue(reading());
            Device.game(Canvas.LEFT); // the Player tab: its stop button
            Device.game(Canvas.DOWN);
            Device.game(Canvas.DOWN);
            Device.game(Canvas.FIRE);
            Device.waitFor("the reading ended", () -> !reading());
            assertEquals(1, playback.state);
            Device.game(Canvas.RIGHT);
        } finally {
            System.clearProperty("http.nonProxyHosts");
            System.setProperty("http.proxyPort", "" + server.getPort());
        }
    }

    static byte[] mp3(int frames) {
        byte[] b = new byte[frames * 417]; // 128 kbit/s, 44.1 kHz
        for (int i = 0; i < b.length; i += 417) {
            b[i] = (byte) 0xFF;
            b[i + 1] = (byte) 0xFB;
            b[i + 2] = (byte) 0x90;
            b[i + 3] = 0x44;
        }
        return b;
    }

    private static void add(String url, String name) throws Exception {
        Device.menu("Add");
        FieldForm form = (FieldForm) Device.panel();
        form.setFieldText(0, url);
        form.setFieldText(1, name);
        Device.game(Canvas.DOWN);
        Device.key(-6);
    }

    private static MediaItem lastOfDefault() {
        Playlist defaultList = (Playlist) Mp3Player.instance.playlists.getRootPlaylist().getChild(1);
        return defaultList.getChild(defaultList.children.items.size() - 1);
    }

    /** From FastTrack highlighted, or Default open: Default, UP wraps to its last item, FIRE plays it. */
    private static void playLastOfDefault() throws Exception {
        for (Object c : ((CommandCanvas) Device.current()).menuCommands) {
            if ("Back".equals(((Command) c).getLabel())) {
                Device.menu("Back");
                break;
            }
        }
        Device.game(Canvas.DOWN);
        Device.game(Canvas.FIRE);
        Device.game(Canvas.UP);
        Device.game(Canvas.FIRE);
    }

    private static boolean playing(int i) {
        Player player = Mp3Player.playback.players[i];
        return player != null && player.getState() == Player.STARTED;
    }

    /** True while a StreamBuffer's thread is reading. */
    private static boolean reading() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().equals(StreamBuffer.class.getName()) && e.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }

    static String text(Widget panel) throws Exception {
        if (!(panel instanceof MessagePanel)) {
            return null;
        }
        java.lang.reflect.Field text = MessagePanel.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(panel);
    }
}
