/*
 * Bundles the stream, content type and source type that tag readers consume with the connection
 * that owns them, and closes both together.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.StreamConnection;

public final class TagSource {		// IO access to MP3 tag
    public  InputStream	stream;
    public  byte		sourceType	= -1;
    public  String	contentType;
    private StreamConnection	connection;

    public TagSource(StreamConnection conn, InputStream is,
		     String mime, byte type) {

	stream		= is;
	sourceType	= type;
	contentType	= mime;
	connection	= conn;
    }

    /****
     * Close connection.
     */
    public final void close() {

	IOException	ioex	= null;

	// The stream and the connection are closed in separate tries, so a failed stream close still
	// closes the connection. The last IOException is kept and rethrown unchecked after the fields
	// are cleared.
	try {
	    stream.close();

	} catch (IOException ex) {
	    ex.printStackTrace();
	    ioex	= ex;
	}

	try {
	    connection.close();

	} catch (IOException ex) {
	    ex.printStackTrace();
	    ioex	= ex;
	}

	connection	= null;
	stream		= null;
	contentType	= null;
	System.gc();

	if (ioex != null)
	    throw rethrow(ioex);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
	throw (T) thrown;
    }
}
