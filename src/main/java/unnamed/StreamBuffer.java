package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads a stream on its own thread into chunks of CHUNK_SIZE bytes. The stream players take the
 * chunks one after another through nextStream(); while one chunk plays the next is received.
 * The bytes received from the stream are counted in EqualizerSettings.bytesReceived.
 */
public final class StreamBuffer implements Runnable {
    private static final int CHUNK_SIZE = 64 * 1024;
    /** Chunks kept waiting for a player; the reader waits while this many are ready. */
    private static final int MAX_READY = 2;

    private final TagSource source;
    private final Vector ready = new Vector();
    private int filled;
    private boolean running;
    private boolean finished;
    private boolean closed;

    public StreamBuffer(TagSource source) {
        this.source = source;
    }

    /** Starts receiving on a new thread. */
    public final void start() {
        EqualizerSettings.bytesReceived = 0L;
        running = true;
        new Thread(this).start();
    }

    public final void run() {
        byte[] chunk = new byte[CHUNK_SIZE];
        try {
            InputStream in = source.stream;
            while (running) {
                int count = in.read(chunk, filled, CHUNK_SIZE - filled);
                if (count == -1) {
                    break;
                }
                synchronized (this) {
                    filled += count;
                    EqualizerSettings.bytesReceived += count;
                    if (filled < CHUNK_SIZE) {
                        continue;
                    }
                    while (running && ready.size() >= MAX_READY) {
                        wait();
                    }
                    if (!running) {
                        break;
                    }
                    ready.addElement(chunk);
                    filled = 0;
                    notifyAll();
                }
                chunk = new byte[CHUNK_SIZE];
            }
        } catch (IOException e) {
            if (running) {
                Logger.error("Stream read failed: " + e.getMessage());
            }
        } catch (InterruptedException e) {
        } finally {
            synchronized (this) {
                // the rest of an ended stream is the last chunk
                if (running && filled > 0) {
                    byte[] last = new byte[filled];
                    System.arraycopy(chunk, 0, last, 0, filled);
                    ready.addElement(last);
                }
                filled = 0;
                finished = true;
                notifyAll();
            }
        }
    }

    /**
     * Waits until a chunk is ready or the stream has ended; true when there is a chunk to play.
     */
    public final synchronized boolean hasData() {
        while (ready.isEmpty() && !finished && running) {
            try {
                wait();
            } catch (InterruptedException e) {
                break;
            }
        }
        return !ready.isEmpty();
    }

    /** The next chunk as a stream, or null when the stream has ended. */
    public final synchronized InputStream nextStream() {
        if (!hasData()) {
            return null;
        }
        byte[] chunk = (byte[]) ready.elementAt(0);
        ready.removeElementAt(0);
        notifyAll();
        return new ByteArrayInputStream(chunk);
    }

    /** How full the chunk being received is, 0 to 100. */
    public final synchronized int getBufferPercent() {
        return (int) ((long) filled * 100 / CHUNK_SIZE);
    }

    /** Ends the reading thread and closes the source. */
    public final void stop() {
        synchronized (this) {
            running = false;
            ready.removeAllElements();
            notifyAll();
            if (closed) {
                return;
            }
            closed = true;
        }
        try {
            source.close();
        } catch (Exception e) {
            Logger.error("Stream close failed: " + e.getMessage());
        }
    }
}
