package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/***************************************************
 * Base ID3 Tag
 */
public abstract class Id3Tag {

// Data
    public Hashtable	frames	= new Hashtable();

// Interface
    public abstract String describe(int detail);

    /****
     * Get a text version of the frames.
     */
    public final String valuesText() {

	StringBuffer tag	= new StringBuffer();
	Enumeration values	= frames.elements();

	while (values.hasMoreElements()) {
	    tag.append (values.nextElement() + "\n");
	}
	return tag.toString();
    }

    /*********
     * Read V1 tag data for file,
     * <br/>Connection must be closed.
     */
    public static byte[] readV1Tag(InputStream is, long fileLength)
    throws IOException {

	Logger.debug("XMX84XMX");

	if	(is	== null)
		return	null;

	if	(fileLength < 129) {
		is.close();
		return	null;
	}

// skip bytes upto tag start
	long	skipto	= fileLength - 128;
	try	{
		skipFully(is, skipto);
	}	catch	(java.lang.Exception ex) {
		is.close();
		return	null;
	}

	// verify tag
	byte[] tag	= new byte[3];
	int	read	= readFully(is, tag);

	if	(read != 3) {
		is.close();
		return	null;
	}

	String st3	= new String (tag, 0, 3, "UTF-8");

	if	( !st3.equals("TAG"))
		return	null;

	byte[] data	= new byte[125];
	readFully(is, data);
	return data;
    }

    /**
     * Check for ID3 v2 tag header at stream start.
     */
    public static boolean hasId3v2Header(InputStream in) throws IOException {

	Logger.debug("XMX85XMX");

	byte[] header	= new byte[3];
	int	read	= readFully(in, header);

	if	(read	< 3)
		return	false;

	String tag		= new String(header, 0, 3);

	System.out.println("ID3? "+ "ID3".equals(tag) );

	if	( !"ID3".equals(tag))
		return	false;

	return	true;
    }

    /**
     * Read until buf is full or the stream ends,
     * <br/>a stream may give fewer bytes a call.
     */
    static int readFully(InputStream in, byte[] buf)
    throws IOException {

	int	done	= 0, n;
	while	(done < buf.length && (n = in.read(buf, done, buf.length - done)) > 0)
		done	+= n;
	return	done;
    }

    /**
     * Skip until count bytes are passed or the stream ends.
     */
    static long skipFully(InputStream in, long count)
    throws IOException {

	long	done	= 0, n;
	while	(done < count && (n = in.skip(count - done)) > 0)
		done	+= n;
	return	done;
    }

    public final String  getFrame(String name)
    {
	if	(frames.get(name) != null	 &&
		 frames.get(name) instanceof String
	)    {
		 return (String) frames.get (name);
	}
	return null;
    }

    public String toString() {
	StringBuffer sb = new StringBuffer();
	Enumeration keys = frames.keys() ;

	while(keys.hasMoreElements() )   {

		String key	= ( String ) keys.nextElement();
		sb.append(key + "=" + frames.get(key) + "\n") ;
	}
	return sb.toString();
    }
}
