/*
 * Holds a media item's tag and mime type and builds display text from them. readTag picks the tag
 * reader from the source type and the stream header. getTitle and getFileName format whatever tag
 * it stored, falling back to the path.
 */
package unnamed;

import java.io.IOException;

public final class Mp3Metadata extends MediaItem {

    protected Mp3Metadata() {
    	super((byte) 2);
    }

    public Mp3Metadata(String path) {
    	super((byte) 2, path);
    }

    public final String getTitle() {

	if (info != null) {
	    StringBuffer sb = new StringBuffer();

	    if (info.getFrame("TPE1") != null)
		sb.append(info.getFrame("TPE1") + "\n");        // artist

	    if (info.getFrame("TIT2") != null)
		sb.append(info.getFrame("TIT2") + "\n");        // title

	    // Artist and title each end in a newline. When neither frame is present, the path is shown
	    // instead.
	    return sb.length() > 0 ? sb.toString() : path;
	} else return path;
    }

    public final String getFileName() {

	StringBuffer sb = new StringBuffer();
	sb.append(path + "\n");

	if (info != null) {

	    sb.append(info.describe(3));
	}
	return sb.toString();
    }

    public final void readTag (
	TagSource in, long fileLength) throws IOException {

	// Type 2 sources are read as HTTP header lists. The TCON value sets the mime type only when
	// none is set yet.
	if (in.sourceType == 2) {

	    Id3Tag tag	= new IcyHeader(HttpHeaderReader.readHeaders(in.stream));

	    if (mimeType == null)
		mimeType	= tag.getFrame("TCON");

	    info	= tag;
	}

	// get V2 / V3

	else if (Id3Tag.hasId3v2Header (in.stream)) {

	    Logger.debug("XMX164XMX");
	    // Reached when the stream begins with the ID3 v2 marker. Only a successful parse replaces
	    // info.
	    ID3Tag tag	= new ID3Tag();

	    if	(tag.parse(in.stream))
		info	= tag;

	} else if (in.sourceType == 0) {

	    byte[] v1Data = Id3Tag.readV1Tag (in.stream, fileLength);
	    if (v1Data != null) {
		Logger.debug ("XMX165XMX");
		info = new Id3v1Tag (v1Data);
	    }
	}

	// Falls back to the source's content type when no tag supplied a mime type.
	if (mimeType == null) {
	    mimeType	= in.contentType;
	}
    }
}
