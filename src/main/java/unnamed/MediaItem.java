package unnamed;

import java.io.IOException;

/**
 * Base of everything a playlist holds: audio files, streams, videos and the playlists themselves.
 * Two items are equal when they name the same path, so a list's Vector.contains finds the same
 * file added twice.
 */
public abstract class MediaItem {
    /** The file URL, the stream URL, or a playlist's name. */
    public String path;
    /** The tag read from the media, or null. */
    public Id3Tag info;
    /** The MIME type the player is created with. */
    public String mimeType;
    /** -1 until the item is given an id. */
    public int id = -1;
    /** The id of the playlist holding this item. */
    public int pid;
    /** True when the item's ID3 tag holds a picture. */
    public boolean hasAlbumArt;
    /** 1 audio file, 2 stream, 3 video, 99 playlist. */
    public byte dataType;

    protected MediaItem(byte dataType) {
        this.dataType = dataType;
    }

    protected MediaItem(byte dataType, String path) {
        this.dataType = dataType;
        this.path = path;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** The path up to and including its last '/', the folder the item lies in. */
    public final String getDirectory() {
        if (path == null) {
            return "";
        }
        return path.substring(0, path.lastIndexOf('/') + 1);
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof MediaItem) || path == null) {
            return false;
        }
        return path.equals(((MediaItem) o).path);
    }

    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    public abstract String getTitle();

    public abstract String getFileName();

    /** Reads the item's tag from the source; mark is the length of a file, or -1 for a stream. */
    public abstract void readTag(TagSource source, long mark) throws IOException;
}
