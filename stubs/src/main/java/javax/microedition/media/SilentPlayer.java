/* Stand-in for the phone's media player: the Player that Manager makes. It plays silently in real
 * time. realize() reads the content once to learn its length and then lets go of it:
 *  - MPEG audio: the frames are walked with JLayer's Bitstream (headers only, nothing decoded) and
 *    their ms_per_frame summed; content with no frame can't be realized (MediaException);
 *  - WAV: the data chunk's size (as far as the bytes really reach) over the byte rate of "fmt ";
 *  - video: its bytes counted, at a nominal bit rate (3GPP 128,000 bit/s, a phone clip's rate;
 *    MPEG 1,411,200 bit/s, a Video CD stream's rate) since 3GP/MPEG aren't parsed. The picture
 *    the VideoControl reports has the nominal size of those formats (176x144 QCIF, 352x288 CIF).
 * An http stream is read to its end at realize, so an endless one never realizes.
 * States and events follow MMAPI; listeners are told on a thread of the player's own, in order.
 * Controls: VolumeControl (level and mute kept, VOLUME_CHANGED), and for video a VideoControl
 * (USE_DIRECT_VIDEO on a Canvas, geometry and full screen kept, no picture so no snapshot).
 */
package javax.microedition.media;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;

final class SilentPlayer implements Player {
    private static final String CONTROLS = "javax.microedition.media.control.";

    private InputStream source;
    private Connection connection;
    private final String type;
    private final boolean video;
    private int state = UNREALIZED;
    private long duration = TIME_UNKNOWN;
    /** Media time in microseconds, as at the moment 'since' (ms) while started. */
    private long mediaTime;
    private long since;
    private int loopCount = 1;
    private int loopsLeft = 1;
    /** Counts the starts; a clock whose start is no longer the last one ends. */
    private int runs;
    private final Vector listeners = new Vector();
    private final Vector events = new Vector();
    private boolean delivering;
    private final Volume volume = new Volume();
    private final Video picture;

    SilentPlayer(InputStream source, String type, Connection connection) {
        this.source = source;
        this.type = type;
        this.connection = connection;
        video = type.startsWith("video/");
        picture = video ? new Video(type.equals("video/mpeg") ? 352 : 176, type.equals("video/mpeg") ? 288 : 144) : null;
    }

    public synchronized void realize() throws MediaException {
        open();
        if (state != UNREALIZED) {
            return;
        }
        if (source == null) {
            throw new MediaException("No media to realize");
        }
        try {
            if (video) {
                duration = skip(source, Long.MAX_VALUE) * 8 * 1000000 / (type.equals("video/mpeg") ? 1411200 : 128000);
            } else if (type.endsWith("wav")) {
                duration = wavDuration(new DataInputStream(source));
            } else {
                duration = mp3Duration(source);
            }
        } catch (IOException e) {
            throw new MediaException("Can't read the media: " + e.getMessage());
        } finally {
            release();
        }
        state = REALIZED;
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state == STARTED) {
            return;
        }
        if (mediaTime >= duration) {
            mediaTime = 0;
        }
        state = STARTED;
        since = System.currentTimeMillis();
        final int run = ++runs;
        Thread clock = new Thread(new Runnable() {
            public void run() {
                play(run);
            }
        }, "player clock");
        clock.setDaemon(true);
        clock.start();
        post(PlayerListener.STARTED, new Long(mediaTime));
    }

    /** The clock of one start: waits out the media, posts END_OF_MEDIA, loops as asked. */
    private synchronized void play(int run) {
        while (state == STARTED && runs == run) {
            long left = duration - getMediaTime();
            if (left > 0) {
                try {
                    wait(left / 1000 + 1);
                } catch (InterruptedException e) {
                    return;
                }
            } else if (duration > 0 && (loopsLeft == -1 || --loopsLeft > 0)) {
                post(PlayerListener.END_OF_MEDIA, new Long(duration));
                mediaTime = 0;
                since = System.currentTimeMillis();
            } else {
                mediaTime = duration;
                state = PREFETCHED;
                loopsLeft = loopCount;
                post(PlayerListener.END_OF_MEDIA, new Long(duration));
            }
        }
    }

    public synchronized void stop() throws MediaException {
        open();
        if (state == STARTED) {
            mediaTime = getMediaTime();
            state = PREFETCHED;
            notifyAll();
            post(PlayerListener.STOPPED, new Long(mediaTime));
        }
    }

    public synchronized void deallocate() {
        open();
        if (state == STARTED) {
            try {
                stop();
            } catch (MediaException e) {
                // stop() of an open player throws nothing
            }
        }
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public void close() {
        synchronized (this) {
            if (state == CLOSED) {
                return;
            }
            state = CLOSED;
            notifyAll();
            release();
            post(PlayerListener.CLOSED, null);
        }
        Manager.register(this, false);
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        realized();
        mediaTime = Math.max(0, Math.min(now, duration));
        since = System.currentTimeMillis();
        notifyAll();
        return mediaTime;
    }

    public synchronized long getMediaTime() {
        open();
        if (state != STARTED) {
            return mediaTime;
        }
        return Math.min(duration, mediaTime + (System.currentTimeMillis() - since) * 1000);
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized long getDuration() {
        open();
        return duration;
    }

    public synchronized String getContentType() {
        realized();
        return type;
    }

    public synchronized void setLoopCount(int count) {
        open();
        if (state == STARTED) {
            throw new IllegalStateException("Player is started");
        }
        if (count == 0) {
            throw new IllegalArgumentException("loop count 0");
        }
        loopCount = loopsLeft = count;
    }

    public void addPlayerListener(PlayerListener listener) {
        open();
        if (listener != null && !listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public void removePlayerListener(PlayerListener listener) {
        open();
        listeners.removeElement(listener);
    }

    public synchronized Control[] getControls() {
        realized();
        return video ? new Control[] {volume, picture} : new Control[] {volume};
    }

    public synchronized Control getControl(String name) {
        if (name == null) {
            throw new IllegalArgumentException("control name is null");
        }
        realized();
        if (name.indexOf('.') < 0) {
            name = CONTROLS + name;
        }
        if (name.equals(CONTROLS + "VolumeControl")) {
            return volume;
        }
        return name.equals(CONTROLS + "VideoControl") ? picture : null;
    }

    private void open() {
        if (state == CLOSED) {
            throw new IllegalStateException("Player is closed");
        }
    }

    private void realized() {
        open();
        if (state == UNREALIZED) {
            throw new IllegalStateException("Player is unrealized");
        }
    }

    private void release() {
        try {
            if (source != null) {
                source.close();
            }
            if (connection != null) {
                connection.close();
            }
        } catch (IOException e) {
            // the media is read already
        }
        source = null;
        connection = null;
    }

    /** Tells the listeners of this moment, in order, on the player's event thread. */
    private void post(String event, Object data) {
        synchronized (events) {
            if (listeners.isEmpty()) {
                return;
            }
            PlayerListener[] to = new PlayerListener[listeners.size()];
            listeners.copyInto(to);
            events.addElement(new Object[] {event, data, to});
            if (!delivering) {
                delivering = true;
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        deliver();
                    }
                }, "player events");
                thread.setDaemon(true);
                thread.start();
            }
        }
    }

    private void deliver() {
        while (true) {
            Object[] event;
            synchronized (events) {
                if (events.isEmpty()) {
                    delivering = false;
                    return;
                }
                event = (Object[]) events.elementAt(0);
                events.removeElementAt(0);
            }
            PlayerListener[] to = (PlayerListener[]) event[2];
            for (int i = 0; i < to.length; i++) {
                try {
                    to[i].playerUpdate(this, (String) event[0], event[1]);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static long mp3Duration(InputStream in) throws MediaException {
        Bitstream frames = new Bitstream(in);
        double ms = 0;
        int count = 0;
        try {
            for (Header header; (header = frames.readFrame()) != null; frames.closeFrame()) {
                ms += header.ms_per_frame();
                count++;
            }
        } catch (BitstreamException e) {
            // a damaged tail ends the media where the good frames end
        }
        if (count == 0) {
            throw new MediaException("No MPEG audio frames");
        }
        return (long) (ms * 1000);
    }

    private static long wavDuration(DataInputStream in) throws IOException, MediaException {
        byte[] id = new byte[4];
        in.readFully(id);
        boolean riff = new String(id, "ISO-8859-1").equals("RIFF");
        in.readInt();
        in.readFully(id);
        if (!riff || !new String(id, "ISO-8859-1").equals("WAVE")) {
            throw new MediaException("Not a WAV file");
        }
        long byteRate = 0;
        while (true) {
            in.readFully(id);
            String chunk = new String(id, "ISO-8859-1");
            long size = Integer.reverseBytes(in.readInt()) & 0xFFFFFFFFL;
            if (chunk.equals("data")) {
                if (byteRate <= 0) {
                    throw new MediaException("WAV without a byte rate");
                }
                return skip(in, size) * 1000000 / byteRate;
            }
            if (chunk.equals("fmt ") && size >= 16) {
                in.readInt();
                in.readInt();
                byteRate = Integer.reverseBytes(in.readInt()) & 0xFFFFFFFFL;
                size -= 12;
            }
            skip(in, size + (size & 1));
        }
    }

    /**
     * Skips up to n bytes, as far as the stream reaches; returns how many. The bytes are read, not
     * skipped: a file's skip() counts bytes past its end, and fails when asked for Long.MAX_VALUE.
     */
    private static long skip(InputStream in, long n) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        for (int read; done < n && (read = in.read(buffer, 0, (int) Math.min(buffer.length, n - done))) > 0; done += read) {
        }
        return done;
    }

    private final class Volume implements VolumeControl {
        private int level = 100;
        private boolean muted;

        public int setLevel(int value) {
            value = Math.max(0, Math.min(100, value));
            synchronized (this) {
                if (value == level) {
                    return level;
                }
                level = value;
            }
            post(PlayerListener.VOLUME_CHANGED, this);
            return value;
        }

        public synchronized int getLevel() {
            return level;
        }

        public void setMute(boolean mute) {
            synchronized (this) {
                if (mute == muted) {
                    return;
                }
                muted = mute;
            }
            post(PlayerListener.VOLUME_CHANGED, this);
        }

        public synchronized boolean isMuted() {
            return muted;
        }
    }

    private static final class Video implements VideoControl {
        private final int sourceWidth;
        private final int sourceHeight;
        private Canvas canvas;
        private int x;
        private int y;
        private int width;
        private int height;
        private boolean fullScreen;

        Video(int sourceWidth, int sourceHeight) {
            this.sourceWidth = sourceWidth;
            this.sourceHeight = sourceHeight;
        }

        public synchronized Object initDisplayMode(int mode, Object arg) {
            if (canvas != null) {
                throw new IllegalStateException("display mode already set");
            }
            if (mode != USE_DIRECT_VIDEO || !(arg instanceof Canvas)) {
                throw new IllegalArgumentException("only USE_DIRECT_VIDEO on a Canvas");
            }
            canvas = (Canvas) arg;
            width = sourceWidth;
            height = sourceHeight;
            return null;
        }

        public synchronized void setDisplayLocation(int x, int y) {
            ready();
            this.x = x;
            this.y = y;
        }

        public synchronized int getDisplayX() {
            ready();
            return fullScreen ? 0 : x;
        }

        public synchronized int getDisplayY() {
            ready();
            return fullScreen ? 0 : y;
        }

        /** Nothing is drawn either way: the video shows no picture. */
        public synchronized void setVisible(boolean visible) {
            ready();
        }

        public synchronized void setDisplaySize(int width, int height) {
            ready();
            if (width < 1 || height < 1) {
                throw new IllegalArgumentException("size below 1");
            }
            this.width = width;
            this.height = height;
        }

        public synchronized void setDisplayFullScreen(boolean fullScreenMode) {
            ready();
            fullScreen = fullScreenMode;
        }

        public int getSourceWidth() {
            return sourceWidth;
        }

        public int getSourceHeight() {
            return sourceHeight;
        }

        public synchronized int getDisplayWidth() {
            ready();
            return fullScreen ? canvas.getWidth() : width;
        }

        public synchronized int getDisplayHeight() {
            ready();
            return fullScreen ? canvas.getHeight() : height;
        }

        public byte[] getSnapshot(String imageType) throws MediaException {
            throw new MediaException("No snapshot: the video shows no picture");
        }

        private void ready() {
            if (canvas == null) {
                throw new IllegalStateException("initDisplayMode not called");
            }
        }
    }
}
