package unnamed;

import java.io.IOException;
import java.io.InputStream;

/** Reads the header of an HTTP or ICY response off its stream. */
public final class HttpHeaderReader {

    /** Longest header read; a server that sends no header is not read into memory. */
    private static final int MAX_HEADER = 8192;

    private HttpHeaderReader() {
    }

    /**
     * Reads up to and including the blank line that ends the header and returns the text read,
     * line ends kept. The stream is left at the first byte of the body.
     */
    public static String readHeaders(InputStream in) throws IOException {
        StringBuffer header = new StringBuffer();
        int lineLength = 0;
        int ch;
        while (header.length() < MAX_HEADER && (ch = in.read()) != -1) {
            header.append((char) ch);
            if (ch == '\n') {
                if (lineLength == 0) {
                    break;
                }
                lineLength = 0;
            } else if (ch != '\r') {
                lineLength++;
            }
        }
        return header.toString();
    }
}
