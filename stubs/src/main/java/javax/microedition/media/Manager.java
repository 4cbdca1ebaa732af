/* Stand-in for the phone's media player (MMAPI Manager). It is put ahead of the emulator's Manager on
 * the classpath: the emulator's answers createPlayer(String) with null and plays no MP3 and no video.
 * This one opens file:// and http:// locators through the emulator's own Connector (FileConnection,
 * HttpConnection) and takes InputStreams; its players (SilentPlayer) play silently in real time.
 *
 * Content types it handles, and so reports: audio/mpeg and audio/mp3 (length from the MPEG audio
 * frames), audio/x-wav and audio/wav (length from the WAV header), video/3gpp and video/mpeg (no
 * picture; length by the rule in SilentPlayer). A locator's type comes from its file extension,
 * then from the HTTP Content-Type, then from the first bytes of the content; an InputStream's is the
 * type given, or the first bytes when the type is null. A locator that is no well-formed URI (a space,
 * a character beyond ASCII) throws MediaException; a file locator with a known extension is opened
 * when its player is realized, any other locator at once; one that can't be opened throws
 * IOException; a protocol or content it can't handle throws MediaException, as a device does.
 * playTone and TONE_DEVICE_LOCATOR are kept as the emulator has them (its PCTone sounds the tone);
 * like every locator other than file and http, device://tone gets a MediaException.
 */
package javax.microedition.media;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.file.FileConnection;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {
    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static final String[] TYPES = {"audio/mpeg", "audio/mp3", "audio/x-wav", "audio/wav", "video/3gpp", "video/mpeg"};
    private static final String[] PROTOCOLS = {"file", "http"};
    private static final String[] EXTENSIONS = {"mp3", "wav", "3gp", "3gpp", "mpg", "mpeg"};
    private static final String[] EXTENSION_TYPES = {"audio/mpeg", "audio/x-wav", "video/3gpp", "video/3gpp", "video/mpeg", "video/mpeg"};

    private static final PCTone pcTone = new PCTone();

    public static String[] getSupportedContentTypes(String protocol) {
        return protocol == null || indexOf(PROTOCOLS, protocol) >= 0 ? copy(TYPES) : new String[0];
    }

    public static String[] getSupportedProtocols(String contentType) {
        return contentType == null || indexOf(TYPES, contentType) >= 0 ? copy(PROTOCOLS) : new String[0];
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("locator is null");
        }
        int colon = locator.indexOf(':');
        String protocol = colon < 0 ? "" : locator.substring(0, colon).toLowerCase();
        if (indexOf(PROTOCOLS, protocol) < 0) {
            throw new MediaException("Unsupported locator: " + locator);
        }
        if (!isUri(locator)) {
            // a device takes a locator as a URI (RFC 2396): a space or a character beyond ASCII must be escaped
            throw new MediaException("Malformed locator: " + locator);
        }
        String ext0 = locator.substring(locator.lastIndexOf('.') + 1).toLowerCase();
        if (protocol.equals("file") && locator.indexOf('?') < 0 && indexOf(EXTENSIONS, ext0) >= 0) {
            // as a device does, a file locator is connected when the player is realized
            final String url = locator;
            InputStream lazy = new InputStream() {
                private InputStream in;
                private InputStream in() throws IOException {
                    if (in == null) {
                        FileConnection file = (FileConnection) Connector.open(url, Connector.READ);
                        if (!file.exists() || file.isDirectory()) {
                            file.close();
                            throw new IOException("No such file: " + url);
                        }
                        in = file.openInputStream();
                        file.close();
                    }
                    return in;
                }
                public int read() throws IOException {
                    return in().read();
                }
                public int read(byte[] b, int off, int len) throws IOException {
                    return in().read(b, off, len);
                }
                public void close() throws IOException {
                    if (in != null) {
                        in.close();
                    }
                }
            };
            return open(lazy, EXTENSION_TYPES[indexOf(EXTENSIONS, ext0)], null);
        }
        Connection connection;
        try {
            connection = Connector.open(locator, Connector.READ);
        } catch (IllegalArgumentException e) {
            throw new MediaException("Malformed locator: " + locator);
        }
        try {
            String type = null;
            if (connection instanceof FileConnection) {
                FileConnection file = (FileConnection) connection;
                if (!file.exists()) {
                    throw new IOException("No such file: " + locator);
                }
                if (file.isDirectory()) {
                    throw new IOException("A folder, not a file: " + locator);
                }
            } else if (connection instanceof HttpConnection) {
                HttpConnection http = (HttpConnection) connection;
                if (http.getResponseCode() != HttpConnection.HTTP_OK) {
                    throw new IOException("HTTP " + http.getResponseCode() + ": " + locator);
                }
                type = http.getType();
            } else {
                throw new MediaException("Unsupported locator: " + locator);
            }
            String path = locator.indexOf('?') < 0 ? locator : locator.substring(0, locator.indexOf('?'));
            int ext = indexOf(EXTENSIONS, path.substring(path.lastIndexOf('.') + 1).toLowerCase());
            if (ext >= 0) {
                type = EXTENSION_TYPES[ext];
            }
            Player player = open(((InputConnection) connection).openInputStream(), type, connection);
            connection = null;
            return player;
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("stream is null");
        }
        return open(stream, type, null);
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        pcTone.play(note, duration, volume);
    }

    /** Settles the content type (parameters dropped; sniffed from the first bytes when unknown). */
    private static Player open(InputStream in, String type, Connection connection) throws IOException, MediaException {
        if (type != null && type.indexOf(';') >= 0) {
            type = type.substring(0, type.indexOf(';'));
        }
        type = type == null ? null : type.trim().toLowerCase();
        in = new BufferedInputStream(in);
        if (type == null || (connection != null && indexOf(TYPES, type) < 0)) {
            type = sniff(in);
        }
        if (type == null || indexOf(TYPES, type) < 0) {
            in.close();
            throw new MediaException(type == null ? "Unknown content" : "Unsupported content type: " + type);
        }
        Player player = new SilentPlayer(in, type, connection);
        register(player, true);
        return player;
    }

    private static String sniff(InputStream in) throws IOException {
        byte[] b = new byte[12];
        in.mark(b.length);
        int n = 0;
        for (int r; n < b.length && (r = in.read(b, n, b.length - n)) > 0; n += r) {
        }
        in.reset();
        if (n >= 12 && startsWith(b, 0, "RIFF") && startsWith(b, 8, "WAVE")) {
            return "audio/x-wav";
        }
        if (n >= 8 && startsWith(b, 4, "ftyp")) {
            return "video/3gpp";
        }
        if (n >= 4 && b[0] == 0 && b[1] == 0 && b[2] == 1 && ((b[3] & 0xFF) == 0xBA || (b[3] & 0xFF) == 0xB3)) {
            return "video/mpeg";
        }
        if ((n >= 3 && startsWith(b, 0, "ID3")) || (n >= 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xE0) == 0xE0)) {
            return "audio/mpeg";
        }
        return null;
    }

    /** Players are known to the emulator, which closes them when the MIDlet ends. */
    static synchronized void register(Player player, boolean add) {
        if (add) {
            MIDletBridge.addMediaPlayer(player);
        } else {
            MIDletBridge.removeMediaPlayer(player);
        }
    }

    private static boolean isUri(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c <= ' ' || c >= 127 || "\"<>\\^`{|}".indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }

    private static boolean startsWith(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            if (b[at + i] != s.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static int indexOf(String[] a, String s) {
        for (int i = 0; i < a.length; i++) {
            if (a[i].equalsIgnoreCase(s)) {
                return i;
            }
        }
        return -1;
    }

    private static String[] copy(String[] a) {
        String[] c = new String[a.length];
        System.arraycopy(a, 0, c, 0, a.length);
        return c;
    }
}
