/*
 * A playlist node of data type 99 whose children, tracks or nested playlists, sit in an
 * IndexedList. containsDeep walks the tree recursively, and addItem and removeItem use it to
 * refuse duplicates and to find which sub-playlist owns an item. Both also reach
 * Mp3Player.instance.playlists, to save this playlist or to drop a removed one from storage.
 */
package unnamed;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;

import javax.microedition.rms.RecordStoreException;

public final class Playlist extends MediaItem {
    public IndexedList children = new IndexedList();
    public String name = "";
    public int rank;
    public int position;

    public Playlist(int id, String name) {
        super((byte) 99, name);
        this.name = name;
        this.mimeType = "text/playlist";
        this.setId(id);
    }

    public Playlist(String name) {
        super((byte) 99, name);
        this.name = name;
        this.mimeType = "text/playlist";
    }

    protected Playlist() {
        super((byte) 99);
    }

    public final MediaItem getChild(int i) {
        return (MediaItem)this.children.get(i);
    }

    /**
     * Direct children only; null when empty or holding only sub-playlists.
     */
    public final MediaItem firstTrack() {
        for (int i = 0; i < this.children.items.size(); i++) {
            if (!(this.children.get(i) instanceof Playlist)) {
                return (MediaItem)this.children.get(i);
            }
        }
        return null;
    }

    /**
     * Direct children first, then recursion into each child of data type 99, the type these
     * constructors set.
     */
    private boolean containsDeep(MediaItem item) {
        if (this.children.items.contains(item)) {
            return true;
        }
        Track iter = this.children.iterator();
        while (iter.hasNext()) {
            MediaItem sub = (MediaItem)iter.next();
            if (sub.dataType == 99 && ((Playlist)sub).containsDeep(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Direct children only; nested playlists are not searched.
     */
    public final boolean containsPath(String path) {
        for (Track i = this.children.iterator(); i.hasNext(); ) {
            MediaItem mi = (MediaItem)i.next();
            if (mi.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    public final int indexOfChild(MediaItem item) {
        return this.children.items.indexOf(item);
    }

    /**
     * Refuses an item already anywhere in the tree unless duplicates are allowed. An item without
     * an ID gets the next record ID if a playlist, else the current child count, the index it
     * takes when appended. A sub-playlist with a positive ID goes before the first child titled
     * later: with children A and C, adding B puts it at index 1; one with ID 0 or less goes to the
     * front. Tracks, and anything added to an empty list, go to the end.
     */
    public final boolean addItem(MediaItem item, boolean saveParent) {
        boolean assignedId = false;
        if (!EqualizerSettings.allowDuplicates) {
            if (this.containsDeep(item)) {
                return false;
            }
        }
        item.pid = this.id;
        if (item.id == -1) {
            assignedId = true;
            if (item instanceof Playlist) {
                item.setId(PlaylistManager.nextRecordId());
            } else {
                item.setId(this.children.items.size());
            }
        }
        if (Mp3Player.instance.playlists != null && !Mp3Player.instance.playlists.isSaved(this)) {
            Mp3Player.instance.playlists.savePlaylist(this);
        }
        if (item instanceof Playlist && this.children.items.size() > 0) {
            int insertPos = 0;
            if (item.id > 0) {
                insertPos = 0;
                while (insertPos < this.children.items.size()) {
                    MediaItem mi = (MediaItem)this.children.get(insertPos);
                    if (mi.id >= 0 && item.getTitle().compareTo(mi.getTitle()) < 0) {
                        break;
                    }
                    insertPos++;
                }
            }
            this.children.insert(insertPos, item);
        } else {
            this.children.items.addElement(item);
        }
        // A freshly numbered playlist returns to ID -1; a track's ID becomes the new child count.
        if (saveParent) {
            try {
                if (item instanceof Playlist) {
                    if (assignedId) {
                        item.setId(-1);
                    }
                } else {
                    item.setId(this.children.items.size());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.debug("XMX100XMX" + item.getTitle() + "XMX101XMX" + this.name);
        return true;
    }

    /**
     * Returns the item, or null when it is nowhere in the tree. A nested item is removed by the
     * first sub-playlist holding it, at its own level; a removed playlist also leaves the playlist
     * store.
     */
    public final MediaItem removeItem(MediaItem item) {
        if (this.containsDeep(item)) {
            if (!this.children.items.removeElement(item)) { // it lies in a sub-playlist: that one removes it
                for (Track iter = this.children.iterator(); iter.hasNext(); ) {
                    MediaItem sub = (MediaItem)iter.next();
                    if (sub.dataType == 99 && ((Playlist)sub).containsDeep(item)) {
                        return ((Playlist)sub).removeItem(item);
                    }
                }
            }
            try {
                if (item instanceof Playlist) {
                    Mp3Player.instance.playlists.removePlaylist((Playlist)item);
                }
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
            return item;
        }
        return null;
    }

    public final boolean isEmpty() {
        return this.children.items.isEmpty();
    }

    public final String getFileName() {
        return "NO INFO";
    }

    public final String getTitle() {
        return this.name;
    }

    public final void readTag(TagSource source, long mark) {
    }
}
