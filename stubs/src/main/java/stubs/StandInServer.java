package stubs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the servers the player reaches over the network, none of which can be had here. One
 * server on 127.0.0.1; the emulator JVM reaches it as its HTTP proxy (http.proxyHost=127.0.0.1,
 * http.proxyPort=the port), so proxied requests carry absolute URLs; direct ones carry plain paths.
 * <ul>
 * <li>Skin server: POST .../skin (Theme.fetchSkin) - int status, long size and the bytes of the first
 * folder/skins/*.gsk (status 1), or status 2 and size 0 when there is none.</li>
 * <li>Upgrade/licence server: POST .../upgrade (ServerClient.postRequest) - two UTFs; as a licence
 * server's stand-in it always refuses: "cancel" and the reason.</li>
 * <li>Log server: POST .../logs?...&amp;st=note (Logger.uploadLogs) - appends the note and the posted
 * UTF entries to folder/logs.txt.</li>
 * <li>Internet radio and playlist hosts: any GET serves folder/media/&lt;path&gt; (the host is not
 * looked at), typed by extension, 404 when missing. A raw Icecast request (one with an Icy-MetaData
 * header, MediaSourceFactory.openIcecastStream) gets "ICY 200 OK", icy-name, content-type, icy-br
 * and the file's bytes.</li>
 * </ul>
 * Command line: {@code java -cp stubs/target/classes stubs.StandInServer <port> <folder>} (port 0
 * picks a free one; the port and the log file are printed). In-process:
 * {@code new StandInServer(port, folder)}, {@code start()}, {@code getPort()}, {@code stop()}.
 */
public final class StandInServer {
    private static final String REFUSAL = "Your usage rights have been revoked!";

    private final int requestedPort;
    private final File folder;
    private final Set<Socket> open = Collections.synchronizedSet(new HashSet<Socket>());
    private ServerSocket server;
    private Thread acceptThread;

    public StandInServer(int port, File folder) {
        this.requestedPort = port;
        this.folder = folder;
    }

    public synchronized void start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort));
        acceptThread = new Thread(this::acceptLoop, "stand-in server " + server.getLocalPort());
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public synchronized int getPort() {
        return server != null ? server.getLocalPort() : requestedPort;
    }

    public File getLogFile() {
        return new File(folder, "logs.txt");
    }

    public synchronized void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        synchronized (open) {
            for (Socket s : open) close(s);
            open.clear();
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java -cp stubs/target/classes stubs.StandInServer <port> <folder>");
            System.exit(2);
        }
        StandInServer s = new StandInServer(Integer.parseInt(args[0]), new File(args[1]).getAbsoluteFile());
        s.start();
        System.out.println("Stand-in server on 127.0.0.1:" + s.getPort() + " (skins " + new File(s.folder, "skins")
                + ", files " + new File(s.folder, "media") + ", logs stored in " + s.getLogFile() + ")");
        s.acceptThread.join();
    }

    private void acceptLoop() {
        while (true) {
            final Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                return; // closed by stop()
            }
            open.add(socket);
            Thread t = new Thread(() -> {
                try {
                    socket.setSoTimeout(60000);
                    handle(socket.getInputStream(), socket.getOutputStream());
                } catch (IOException | RuntimeException e) {
                    // the client went away or sent no readable request
                } finally {
                    open.remove(socket);
                    close(socket);
                }
            }, "stand-in connection");
            t.setDaemon(true);
            t.start();
        }
    }

    private void handle(InputStream rawIn, OutputStream rawOut) throws IOException {
        InputStream in = new BufferedInputStream(rawIn);
        String requestLine = readLine(in);
        if (requestLine == null || requestLine.trim().isEmpty()) return;
        Map<String, String> headers = new HashMap<>();
        for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
            int colon = line.indexOf(':'); // the Icecast request indents its header lines: trimmed
            if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        // METHOD TARGET VERSION; a target typed with spaces (an unencoded note) keeps them
        int first = requestLine.indexOf(' '), last = requestLine.lastIndexOf(' ');
        if (first < 0 || last <= first) return;
        String method = requestLine.substring(0, first);
        String target = requestLine.substring(first + 1, last);
        if (target.startsWith("http://")) { // proxied: absolute URL
            int slash = target.indexOf('/', 7);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        String query = q < 0 ? "" : target.substring(q + 1);
        byte[] body = new byte[0];
        String length = headers.get("content-length");
        if (length != null) {
            body = new byte[Integer.parseInt(length)];
            new DataInputStream(in).readFully(body);
        }
        OutputStream out = new BufferedOutputStream(rawOut);
        String name = path.substring(path.lastIndexOf('/') + 1);
        String result;
        if (method.equals("POST") && name.equals("skin")) {
            result = skin(out);
        } else if (method.equals("POST") && name.equals("upgrade")) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            d.writeUTF("cancel");
            d.writeUTF(REFUSAL);
            respond(out, "200 OK", "application/octet-stream", b.toByteArray());
            result = "refused";
        } else if (method.equals("POST") && name.equals("logs")) {
            result = storeLogs(query, body);
            respond(out, "200 OK", "text/plain", new byte[0]);
        } else if (method.equals("GET")) {
            result = serveFile(out, path, headers.containsKey("icy-metadata"));
        } else {
            respond(out, "405 Method Not Allowed", "text/plain", new byte[0]);
            result = "405";
        }
        out.flush();
        System.out.println(method + " " + requestLine.substring(first + 1, last) + " -> " + result);
    }

    private String skin(OutputStream out) throws IOException {
        File[] skins = new File(folder, "skins").listFiles((dir, n) -> n.toLowerCase().endsWith(".gsk"));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        String result;
        if (skins == null || skins.length == 0) {
            d.writeInt(2); // no skin
            d.writeLong(0);
            result = "no skin";
        } else {
            Arrays.sort(skins);
            byte[] data = Files.readAllBytes(skins[0].toPath());
            d.writeInt(1); // skin found
            d.writeLong(data.length);
            d.write(data);
            result = skins[0].getName() + ", " + data.length + " B";
        }
        respond(out, "200 OK", "application/octet-stream", b.toByteArray());
        return result;
    }

    private synchronized String storeLogs(String query, byte[] body) throws IOException {
        String note = null;
        int st = query.startsWith("st=") ? 0 : query.indexOf("&st=") + 1;
        if (query.startsWith("st=", st)) {
            note = query.substring(st + 3); // the client appends the note last, as typed
            try {
                note = URLDecoder.decode(note, "UTF-8");
            } catch (IllegalArgumentException e) {
                // not percent-encoded: kept as sent
            }
        }
        StringBuilder entries = new StringBuilder();
        DataInputStream d = new DataInputStream(new ByteArrayInputStream(body));
        try {
            while (d.available() > 0) entries.append(d.readUTF());
        } catch (IOException e) { // not a sequence of UTFs: kept as text
            entries.setLength(0);
            entries.append(new String(body, StandardCharsets.UTF_8));
        }
        try (Writer w = new OutputStreamWriter(new FileOutputStream(getLogFile(), true), StandardCharsets.UTF_8)) {
            w.write("--- " + new Date() + " note: " + (note == null ? "(none)" : note) + "\n");
            w.write(entries.toString());
            if (entries.length() > 0 && entries.charAt(entries.length() - 1) != '\n') w.write("\n");
        }
        return "stored " + body.length + " B in " + getLogFile();
    }

    private String serveFile(OutputStream out, String path, boolean icy) throws IOException {
        File media = new File(folder, "media").getCanonicalFile();
        File file = new File(media, URLDecoder.decode(path.replace("+", "%2B"), "UTF-8")).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(media.getPath() + File.separator)) {
            if (icy) {
                out.write("ICY 404 Not Found\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            } else {
                respond(out, "404 Not Found", "text/plain", new byte[0]);
            }
            return "404";
        }
        String fileName = file.getName();
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        String type = ext.equals("mp3") ? "audio/mpeg" : ext.equals("m3u") ? "audio/x-mpegurl"
                : ext.equals("pls") ? "audio/x-scpls" : ext.equals("wav") ? "audio/x-wav" : "application/octet-stream";
        StringBuilder head = new StringBuilder();
        if (icy) {
            int dot = fileName.lastIndexOf('.');
            head.append("ICY 200 OK\r\nicy-name:").append(dot > 0 ? fileName.substring(0, dot) : fileName)
                .append("\r\ncontent-type:").append(type).append("\r\n");
            int kbps = ext.equals("mp3") ? mp3Bitrate(file) : 0;
            if (kbps > 0) head.append("icy-br:").append(kbps).append("\r\n");
        } else {
            head.append("HTTP/1.1 200 OK\r\nContent-Type: ").append(type).append("\r\nContent-Length: ")
                .append(file.length()).append("\r\nConnection: close\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        Files.copy(file.toPath(), out);
        return (icy ? "ICY " : "") + type + ", " + file.length() + " B";
    }

    /** The bitrate in kbit/s of the first MPEG audio Layer III frame after any ID3v2 tag, or 0. */
    private static int mp3Bitrate(File file) throws IOException {
        int[] mpeg1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
        int[] mpeg2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            byte[] b = new byte[10];
            long start = 0;
            if (f.read(b) == 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
                start = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f))
                        + ((b[5] & 0x10) != 0 ? 10 : 0);
            }
            f.seek(start);
            byte[] buf = new byte[8192];
            int n = f.read(buf);
            for (int i = 0; i + 2 < n; i++) {
                int b1 = buf[i + 1] & 0xff, version = (b1 >> 3) & 3, index = (buf[i + 2] & 0xff) >> 4;
                if ((buf[i] & 0xff) == 0xff && (b1 & 0xe0) == 0xe0 && ((b1 >> 1) & 3) == 1 && version != 1
                        && index != 0 && index != 15) {
                    return version == 3 ? mpeg1[index] : mpeg2[index];
                }
            }
        }
        return 0;
    }

    private static void respond(OutputStream out, String status, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
    }

    /** A header line without its line end (CRLF or LF), or null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') line.write(c);
            if (line.size() > 8192) throw new IOException("header line too long");
        }
        return c == -1 && line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
