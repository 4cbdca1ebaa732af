/*
 * Checks by extension whether a file name is MP3, and rewrites a name that the media Manager
 * cannot open into one it can. It also renames a file through FileConnection. sanitizeFileName
 * probes playback with canPlay before and after replacing characters, and returns the original
 * name whenever the rewrite does not produce a playable one. renameFile tries up to three
 * spellings of the path before it gives up.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.Manager;

public final class FileNames {

// Data
	private static String nameChars	=
					 ".()abcdefghijklmnopqrstuvwxyz_-1234567890"
					 + AppStrings.separator;

// Interface

	/***********************************************************************
	 * Check file name for MP3 pattern
	 */
	public static boolean isMp3File(String file) {

	// A name without a dot is rejected. With several dots only the part after the last one counts,
	// so "a.b.MP3" passes.
	if	(file.indexOf('.') != -1)	{
		String extension	= file.substring(file.lastIndexOf('.')+1);
		String lowerExtension	= extension.toLowerCase();
		if (lowerExtension.equals("mp3") || lowerExtension.equals("mpeg3"))
			return true;
	}
	return false;
	}

	/***********************************************************************
	 * Check / rename file name
	 *
	 * @param folder	folder
	 * @param file	file name
	 */
    public static String  sanitizeFileName (String  folder,
					    String  file		) {

	StringBuffer	sb	= new StringBuffer();
	char[]		chars	= file.toCharArray();

	// Names ending in the separator are folders and are returned untouched.
	if (file.endsWith (AppStrings.separator))
	    return file;

	// A name the player already opens is kept as is, so only unplayable names are rewritten.
	if (canPlay (folder, file))
	    return file;

	for (int i = 0; i < chars.length; ++i) {

	    if (	nameChars.indexOf (chars[i])	== -1 &&
			nameChars.toUpperCase()
				.indexOf(chars[i])	== -1	) {

		if (chars[i] == ' ')
		    sb.append('_');

		else {
		    char c = chars[i];
		    // Accented Latin-1 letters fold to their base letter through the lower-case form, and
		    // the original case is restored afterwards; e.g. "Café Müsik.mp3" becomes
		    // "Cafe_Musik.mp3", and "É" becomes "E". Any other unlisted character becomes '-'.
		    char c2 = Character.toLowerCase (chars[i]);
		    switch (c2) {

			case '\u00e0': case '\u00e1':
			case '\u00e2': case '\u00e3':
			case '\u00e4': case '\u00e5':
			c2 = 'a';
			break;

			case '\u00e7':
			c2 = 'c';
			break;

			case '\u00e8': case '\u00e9':
			case '\u00ea': case '\u00eb':
			c2 = 'e';
			break;

			case '\u00ec': case '\u00ed':
			case '\u00ee': case '\u00ef':
			c2 = 'i';
			break;

			case '\u00f1':
			c2 = 'n';
			break;

			case '\u00f2': case '\u00f3':
			case '\u00f4': case '\u00f5':
			case '\u00f6': case '\u00f8':
			c2 = 'o';
			break;

			case '\u00f9': case '\u00fa':
			case '\u00fb': case '\u00fc':
			c2 = 'u';
			break;

			case '\u00fd': case '\u00fe':
			case '\u00ff':
			c2 = 'y';
			break;

			default:
			c2 = '-';
			break;
		    }

		    c = Character.isLowerCase (chars[i])
		    ? c2
		    : Character.toUpperCase (c2);
		    sb.append(c);
		}

	    } else	sb.append(chars[i]);
	}

		// The rewritten name is returned only if the player can open it; otherwise the caller gets
		// the unchanged name. No file is renamed here.
		if (canPlay(folder, sb.toString()))
			return sb.toString();
		else	return file;
	}

	/***********************************************************************
	 * @param folder	folder
	 * @param file	file name
	 */
	private static final boolean  canPlay (
		final String  folder,
		final String  file	) {

		String	url	= null;

		try {
			if	(folder.startsWith ("file:"))
				url	= 	folder
					+	file;
				else	url	=	"file:///"
				+	folder
					+	file;

				Manager.createPlayer (url)
				.close();
			return true;
		}

		catch (Exception ae) { try {
			// A failure on the raw URL is retried once with the whole URL percent-encoded. Any
			// failure there means the name is not playable.
			Manager.createPlayer (
				UrlCodec.encode
				(url)
			).close();
			return true;

		} catch (Exception ae2) {
			return false;
		} }
	}

    /**
     * Returns newName on success and the unchanged file name on any failure, so callers detect a
     * failed rename by comparing the result.
     */
    public static String  renameFile (
		final String  folder,
		final String  file,
		final String  newName	 ) {

	FileConnection	fcon	= null;

	try {
	    Logger.debug ("XMX32XMX" + file + "XMX33XMX" + newName);

	    String filePath = folder + file;

	    Logger.debug ("XMX34XMX" + filePath);
		try {
			fcon= (FileConnection) Connector.open (
							filePath,
							Connector.READ_WRITE);

		} catch (Exception uriex) {
			try {
				Logger.error("XMX35XMX" +
					uriex.getClass().getName());
				Logger.error (uriex.getMessage());

				// Second try: the full path, percent-encoded.
				String encodedPath	= UrlCodec.encode (filePath);

				Logger.debug ("XMX36XMX"	+ encodedPath);

				fcon = (FileConnection) Connector.open (
					encodedPath,
					Connector.READ_WRITE);

			} catch (Exception uriex2) {
			Logger.error("XMX37XMX"
				+ uriex2.getClass().getName());
			Logger.error(uriex2.getMessage());

			String	newPath;
			if	(filePath.startsWith ("file:///")	) {

				newPath =
				"file:///"
				+	UrlCodec.encode
				(	filePath
				.	substring(	8)	);
			} else
				newPath =
				"file:///"
				+	UrlCodec.encode
				(	filePath		);

			Logger.debug ("XMX38XMX" + newPath);

			fcon = (FileConnection) Connector.open (
					newPath, Connector.READ_WRITE );
		}
	}

		Logger.debug ("XMX39XMX");
		fcon.rename	(newName);
		fcon.close();
		return newName;

	} catch (Exception ex) {
		Logger.error (ex.getClass().getName());
		Logger.error (ex.getMessage());
		Logger.error ("XMX40XMX"+newName);
		ex.printStackTrace();
		// fcon is non-null here only if an open succeeded before rename or close failed.
		try {
			if (fcon != null)
				fcon.close();
		} catch (Exception ex2) {
		}
	}
	return	file;
	}
}
