package unnamed;

import java.io.UnsupportedEncodingException;

public final class Id3v1Tag extends Id3Tag {		// 128 bytes

    public Id3v1Tag() { }

	public Id3v1Tag(byte[] data)
	throws UnsupportedEncodingException {

	String frame	= new String(data, 0, 125, "ISO-8859-1");
	/* TIT2*/frames.put("TIT2", frame.substring(0, 30).trim());	// title
	/*TPE1*/frames.put("TPE1", frame.substring(30,60).trim());	// artist
	/*TALB*/frames.put("TALB", frame.substring(60,90).trim());	// album
	/*TYER*/frames.put("TYER", frame.substring(90,94).trim());	// year

	/*COMM*/	frames.put("COMM", frame.substring(94,123).trim());

	if	(frame.charAt(122)==0)		// TAG v1.
		/*TRCK*/frames.put("TRCK", Integer.toString(frame.charAt(123)));					// track
	else	frames.put("TRCK", "0");		// TAG v0

	/*TCON*/frames.put("TCON", Integer.toString(frame.charAt(124)));						// genre
   }

	public final String describe(int detail) {

		StringBuffer	sb	= new StringBuffer();
		sb.append(getFrame	("TIT2") + "\n");	// title
		sb.append(getFrame	("TALB") + "\n");	// album
		sb.append(getFrame	("TPE1") + "\n");	// artist
		sb.append(getFrame	("TYER"));		// year

		return	sb.toString();
	}
}
