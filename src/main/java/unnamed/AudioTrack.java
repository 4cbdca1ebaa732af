/*
 * Media item for an audio file whose MIME type comes from the path's extension. readTag fills the
 * shared info field from an ID3 tag, and getTitle and getFileName use that tag when present and
 * the bare file name otherwise.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;

public final class AudioTrack extends MediaItem
{

	/**
	 * A track that represents a file on disk
	 */
	protected AudioTrack()
	{
		super((byte) 1);
	}

	/**
	 * Construct a new track
	 * 
	 * @param path
	 *            The path to the file represented by this track
	 */
	public AudioTrack(String path)
	{
		super((byte) 1, path);
		// The text after the last dot is the extension, e.g. "/a/Song.MP3" gives "MP3"; a path
		// with no dot passes the whole path.
		super.mimeType = getMimeType(path.substring(path.lastIndexOf('.') + 1));
	}

	/**
	 * Maps an extension of any case to a MIME type. For mp3 and mid it returns the first variant
	 * the platform reports a protocol for, and it returns an empty string when none is supported
	 * or the extension is unknown.
	 */
	public static String getMimeType(String ext)
	{
		ext = ext.toLowerCase();
		if (ext.equals("mp3"))
		{
			if (Manager.getSupportedProtocols("audio/mp3").length > 0)
			{
				return "audio/mp3";
			}
			if (Manager.getSupportedProtocols("audio/mpeg").length > 0)
			{
				return "audio/mpeg";
			}
		}
		else if (ext.equals("mp4"))
		{
			return "audio/mp4";
		}
		else if (ext.equals("wav"))
		{
			return "audio/x-wav";
		}
		else if (ext.equals("wma"))
		{
			return "audio/ms-x-wma";
		}
		else if (ext.equals("aac"))
		{
			return "audio/aac";
		}
		else if (ext.equals("amr"))
		{
			return "audio/amr";
		}
		else if (ext.equals("mid"))
		{
			if (Manager.getSupportedProtocols("audio/mid").length > 0)
			{
				return "audio/mid";
			}
			if (Manager.getSupportedProtocols("audio/midi").length > 0)
			{
				return "audio/midi";
			}
			if (Manager.getSupportedProtocols("audio/x-midi").length > 0)
			{
				return "audio/x-midi";
			}
		}
		else
		{
			Logger.error("XMX5XMX" + ext + "XMX6XMX");
		}
		return "";
	}

	/**
	 * Parses a full ID3v2 tag when the stream starts with its header and records whether the tag
	 * holds album art. Otherwise, only for source type 0, it reads an ID3v1 tag and leaves info
	 * unchanged if none is found.
	 */
	public void readTag(TagSource tagSource, long mark) throws IOException
	{
		if (Id3Tag.hasId3v2Header(tagSource.stream))
		{
			ID3Tag id3v2 = new ID3Tag();
			id3v2.parse(tagSource.stream);
			super.hasAlbumArt = id3v2.albumArt != null;
			super.info = id3v2;
		}
		else if (tagSource.sourceType == 0)
		{
			// the ID3v2 check above has read the first 3 bytes of the stream
			byte[] tagBuf = Id3Tag.readV1Tag(tagSource.stream, mark - 3);
			if (tagBuf != null)
			{
				super.info = new Id3v1Tag(tagBuf);
			}
		}
		Logger.debug("XMX7XMX");
	}

	public void setId(int id)
	{
		super.id = id;
	}

	public String getTitle()
	{
		if (info != null)
		{
			StringBuffer b = new StringBuffer();
			// Builds "artist title" from the TPE1 and TIT2 frames, e.g. "Band Song"; with only
			// TPE1 the trailing space remains.
			if (info.getFrame("TPE1") != null) b.append(info.getFrame("TPE1") + " ");
			if (info.getFrame("TIT2") != null) b.append(info.getFrame("TIT2"));
			// Without usable frames, falls back to the file name minus its last four characters,
			// so "song.mp3" becomes "song".
			if (b.toString().trim().length() == 0) b.append(getPathFileName().substring(0, getPathFileName().length() - 4));
			return b.toString();
		}
		else
		{
			return getPathFileName().substring(0, getPathFileName().length() - 4);
		}
	}

	private String getPathFileName()
	{
		return super.path.substring(super.path.lastIndexOf(AppStrings.pathSeparator) + 1);
	}

	public String getFileName()
	{
		StringBuffer b = new StringBuffer();
		if (info != null)
		{
			b.append(info.describe(3));
		}
		else
		{
			b.append(getPathFileName());
		}
		return b.toString();
	}
}
