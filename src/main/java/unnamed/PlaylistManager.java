/*
 * Holds the playlist tree and picks the track to play next or before. A root playlist with id 0
 * holds the FastTrack queue (id -10) and a Default list (id -1). savedPlaylists keeps, in
 * insertion order, the playlists that savePlaylist has registered, and sequential, shuffle and
 * repeat playback all follow that order. nextTrack and previousTrack serve FastTrack entries
 * first, then move through the registered lists, finding a track's list from its pid through
 * getPlaylistById.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class PlaylistManager {
   private static String storeName = "mp3testStore";
   private Playlist rootPlaylist;
   private Vector savedPlaylists;
   private PlaylistScreen listener;

   public PlaylistManager() {
      Logger.debug("XMX102XMX");
      this.rootPlaylist = new Playlist("Base");
      Logger.debug("XMX103XMX");
      this.rootPlaylist.setId(0);
      this.savedPlaylists = new Vector();
      if(!storeExists()) {
         Logger.saveRecord("XMX109XMX");
         Playlist defaultPlaylist = new Playlist("Default");
         defaultPlaylist.name = "Default";
         defaultPlaylist.pid = 0;
         Logger.saveRecord("XMX110XMX");
      } else {
         Logger.saveRecord("XMX111XMX");
      }

      // FastTrack is added to the root first because firstTrack, nextTrack and previousTrack read
      // the root's child 0 as the queue. savePlaylist skips its id -10 and the root's id 0, so
      // neither one ever enters savedPlaylists.
      Playlist fastTrack = new Playlist(-10, "FastTrack");
      fastTrack.name = "FastTrack";
      this.rootPlaylist.addItem(fastTrack, false);
      Playlist defaultList = new Playlist(-1, "Default");
      defaultList.name = "Default";
      this.rootPlaylist.addItem(defaultList, false);
      Logger.debug(new StringBuffer().append("XMX104XMX").append(this.rootPlaylist.children.items.size()).append("XMX105XMX").toString());
   }

   public final void setListener(PlaylistScreen listener) {
      this.listener = listener;
   }

   public final Playlist getRootPlaylist() {
      return this.rootPlaylist;
   }

   /**
    * Registers nested playlists depth first, then the playlist itself, and passes each newly added
    * id to EqualizerSettings.addFavorite. A playlist that is already registered is not added
    * twice, but its children are still visited. A store error is printed and the playlist stays
    * registered.
    */
   public final void savePlaylist(Playlist playlist) {
      if(playlist.id != -10 && playlist.id != 0) {
         Track iterator = playlist.children.iterator();

         while(iterator.hasNext()) {
            MediaItem child;
            if((child = (MediaItem)iterator.next()) instanceof Playlist) {
               this.savePlaylist((Playlist)child);
            }
         }

         if(!this.savedPlaylists.contains(playlist)) {
            this.savedPlaylists.addElement(playlist);

            try {
               if(false) {
                  throw new IOException();
               }

               EqualizerSettings.addFavorite(playlist.id);
            } catch (RecordStoreException e) {
               e.printStackTrace();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

         Logger.debug(new StringBuffer().append("XMX106XMX").append(playlist.id).append("XMX107XMX").append(playlist.name).toString());
      }
   }

   /**
    * Works only for a registered playlist: it unregisters nested playlists first, then itself, and
    * passes its id to EqualizerSettings.removeFavorite. An unregistered playlist is left alone
    * together with all of its children.
    */
   public final void deleteFromStore(Playlist playlist) {
      if(this.savedPlaylists.contains(playlist)) {
         Track iterator = playlist.children.iterator();

         while(iterator.hasNext()) {
            MediaItem child;
            if((child = (MediaItem)iterator.next()) instanceof Playlist) {
               this.deleteFromStore((Playlist)child);
            }
         }

         this.savedPlaylists.removeElement(playlist);

         try {
            if(false) {
               throw new IOException();
            }

            EqualizerSettings.removeFavorite(playlist.id);
         } catch (RecordStoreException e) {
            e.printStackTrace();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

   }

   public final boolean isSaved(Playlist playlist) {
      return this.savedPlaylists.contains(playlist);
   }

   public final Playlist getPlaylistById(int id) {
      Logger.debug(new StringBuffer().append("XMX108XMX").append(id).toString());
      return this.findPlaylist(this.rootPlaylist, id);
   }

   /**
    * Depth-first search that checks parent, then each child playlist's id, and recurses into that
    * child before moving on to the next one. Returns the first match or null, so with duplicate
    * ids the one met first wins.
    */
   private Playlist findPlaylist(Playlist parent, int id) {
      if(parent.id == id) {
         return parent;
      } else {
         for(int i = 0; i < parent.children.items.size(); ++i) {
            MediaItem child;
            if((child = parent.getChild(i)) instanceof Playlist) {
               if(child.id == id) {
                  return (Playlist)child;
               }

               Playlist found;
               if((found = this.findPlaylist((Playlist)child, id)) != null) {
                  return found;
               }
            }
         }

         return null;
      }
   }

   /**
    * Delegates to the screen given to setListener, which must be called first.
    */
   public final Playlist getTargetList(boolean flag) {
      return this.listener.getTargetList(flag);
   }

   /**
    * Removes nested playlists before the playlist itself, then unregisters it and asks the root to
    * remove it. Any RecordStoreException raised here is printed instead of being passed to the
    * caller.
    */
   public final void removePlaylist(Playlist playlist) throws RecordStoreException {
      try {
         Track iterator = playlist.children.iterator();

         while(iterator.hasNext()) {
            MediaItem child;
            if((child = (MediaItem)iterator.next()) instanceof Playlist) {
               this.removePlaylist((Playlist)child);
            }
         }

         this.deleteFromStore(playlist);
         this.rootPlaylist.removeItem(playlist);
         this.savedPlaylists.removeElement(playlist);
      } catch (RecordStoreException e) {
         e.printStackTrace();
      }

   }

   /**
    * Handles FastTrack the same way nextTrack does, so stepping back from a queued track drops it
    * and returns the new head of the queue. Otherwise the result is null when nothing is
    * registered, a random item in shuffle mode, or the previous entry.
    */
   public final synchronized MediaItem previousTrack(MediaItem current) {
      if(current == null) {
         return this.firstTrack();
      } else {
         // The root's first child is the FastTrack queue, which is played before anything else
         Playlist fastTrack = (Playlist)this.rootPlaylist.getChild(0);
         Playlist owner = this.getPlaylistById(current.pid);
         if(!fastTrack.isEmpty()) {
            if(owner == fastTrack) {
               fastTrack.removeItem(current);
            }

            if(!fastTrack.isEmpty()) {
               return fastTrack.getChild(0);
            }
         }

         if(this.savedPlaylists.isEmpty()) {
            Logger.debug("XMX112XMX");
            return null;
         } else if(EqualizerSettings.shuffleEnabled) {
            MediaItem item;
            for(item = this.firstTrack() == null ? null : this.randomTrack(); item != null && item instanceof Playlist; item = this.randomTrack()) { // none when no saved list holds a track
               Logger.debug("XMX113XMX");
            }

            return item;
         } else {
            if(owner == fastTrack) {
               // the queue has run out: the saved lists follow from their start
               return this.firstTrack();
            }

            int index;
            // Steps back within the same list only from a position above 0. Position 0 or below,
            // or an owner not found by pid, falls through to the list registered before it.
            if(owner != null && (index = owner.indexOfChild(current)) > 0) {
               return owner.getChild(index - 1);
            }

            // Walks the registered lists while remembering the one before. With lists [A, B] and
            // current at the start of B, the result is A's last child if that child is not a
            // playlist. If the owner is first or not registered, the result is null.
            Enumeration playlists = this.savedPlaylists.elements();
            Playlist previous = null;

            while(playlists.hasMoreElements()) {
               Playlist playlist = (Playlist)playlists.nextElement();
               if(previous != null && playlist == owner) {
                  if(!(previous.getChild(previous.children.items.size() - 1) instanceof Playlist)) {
                     return previous.getChild(previous.children.items.size() - 1);
                  }
               }

               previous = playlist;
            }

            return null;
         }
      }
   }

   /**
    * Returns FastTrack's head when the queue has entries. Otherwise it tries the registered lists
    * in order and returns the first non-null Playlist.firstTrack, or null when no list has one.
    */
   private MediaItem firstTrack() {
      Playlist fastTrack = (Playlist)this.rootPlaylist.getChild(0);
      Logger.debug(new StringBuffer().append("XMX114XMX").append(fastTrack).toString());
      if(!fastTrack.isEmpty()) {
         return fastTrack.getChild(0);
      } else {
         Logger.debug(new StringBuffer().append("XMX115XMX").append(this.savedPlaylists).toString());
         if(!this.savedPlaylists.isEmpty()) {
            for(int i = 0; i < this.savedPlaylists.size(); ++i) {
               Playlist playlist = (Playlist)this.savedPlaylists.elementAt(i);
               System.out.println(new StringBuffer().append("Playlist:").append(playlist.name).append(" id:").append(playlist.id).append(" pid=").append(playlist.pid).toString());
               MediaItem track;
               if((track = playlist.firstTrack()) != null) {
                  return track;
               }
            }
         }

         return null;
      }
   }

   /**
    * The FastTrack queue is consumed as it plays: a finished queued item is removed, and while
    * entries remain the head is returned, whatever list current came from. Otherwise play goes on
    * within the owner list, then to a later list, then, with repeat on, back to the start of the
    * registered lists.
    */
   public final synchronized MediaItem nextTrack(MediaItem current) {
      if(current == null) {
         return this.firstTrack();
      } else {
         // The root's first child is the FastTrack queue, which is played before anything else
         Playlist fastTrack = (Playlist)this.rootPlaylist.getChild(0);
         Playlist owner = this.getPlaylistById(current.pid);
         if(!fastTrack.isEmpty()) {
            if(owner == fastTrack) {
               fastTrack.removeItem(current);
            }

            if(!fastTrack.isEmpty()) {
               return fastTrack.getChild(0);
            }
         }

         if(this.savedPlaylists.isEmpty()) {
            Logger.debug("XMX116XMX");
            return null;
         } else {
            // FastTrack is always empty by this point, so the firstTrack probe looks only at
            // registered lists. randomTrack is then retried until it returns an item that is not a
            // playlist.
            if(EqualizerSettings.shuffleEnabled) {
               MediaItem item = this.firstTrack(); // null when no saved list holds a track
               while(item != null && (item = this.randomTrack()) instanceof Playlist) {
                  Logger.debug("XMX117XMX");
               }

               return item;
            } else {
               if(owner == fastTrack) {
                  // the queue has run out: the saved lists follow from their start
                  return this.firstTrack();
               }

               MediaItem next;
               // Scans forward from current and skips nested playlists. With children [t1, sub,
               // t2] and current t1, index 0 skips sub and index 1 returns t2; from t2 (index 2 =
               // size - 1) the loop breaks. An index of -1, which includes an owner not found by
               // pid, skips the scan.
               for(int index = owner == null ? -1 : owner.indexOfChild(current); index != -1; ++index) {
                  if(index >= owner.children.items.size() - 1) {
                     break;
                  }

                  if((next = owner.getChild(index + 1)) != null && !(next instanceof Playlist)) {
                     return next;
                  }
               }

               // Finds the owner in registration order and returns the first track of a later list
               // that has one. Lists before the owner are not searched here.
               Enumeration playlists = this.savedPlaylists.elements();

               while(playlists.hasMoreElements()) {
                  if(playlists.nextElement() == owner) {
                     while(playlists.hasMoreElements()) {
                        MediaItem track;
                        if((track = ((Playlist)playlists.nextElement()).firstTrack()) != null) {
                           return track;
                        }
                     }
                  }
               }

               Enumeration repeatPlaylists = this.savedPlaylists.elements();
               // Repeat wraps to the start of the registered lists. This step is also reached when
               // the owner is not registered.
               if(EqualizerSettings.repeatEnabled) {
                  while(repeatPlaylists.hasMoreElements()) {
                     MediaItem track;
                     if((track = ((Playlist)repeatPlaylists.nextElement()).firstTrack()) != null) {
                        return track;
                     }
                  }
               }

               return null;
            }
         }
      }
   }

   /**
    * Counts every child of every registered list, nested playlists included, then maps a random
    * position onto a list by subtracting list sizes. With sizes 3 and 2 the total is 5; index 4
    * minus 3 leaves 1, which is below 2, so the second list's child 1 is returned.
    */
   private MediaItem randomTrack() {
      Enumeration playlists;
      int total = 0;

      for(playlists = this.savedPlaylists.elements(); playlists.hasMoreElements(); total += ((Playlist)playlists.nextElement()).children.items.size()) {
         ;
      }

      if(total == 0) {
         return null;
      }

      Random random = new Random(System.currentTimeMillis());
      // nextInt() % total lies between -(total - 1) and total - 1, so its absolute value is an
      // index from 0 to total - 1.
      int index = Math.abs(random.nextInt() % total);
      playlists = this.savedPlaylists.elements();

      while(playlists.hasMoreElements()) {
         Playlist playlist = (Playlist)playlists.nextElement();
         if(index - playlist.children.items.size() < 0) {
            return playlist.getChild(index);
         }

         index -= playlist.children.items.size();
      }

      return null;
   }

   /**
    * Returns true when the store opens without being created. A full store also counts as existing
    * once its trace is printed, while a missing store or any other store error gives false.
    */
   private static boolean storeExists() {
      try {
         RecordStore.openRecordStore(storeName, false).closeRecordStore();
      } catch (RecordStoreFullException e) {
         e.printStackTrace();
      } catch (RecordStoreNotFoundException e) {
         return false;
      } catch (RecordStoreException e) {
         return false;
      }

      return true;
   }

   /**
    * Opens the store, creating it if absent, and reads the ID the next added record would get
    * without adding a record. Returns -1 on any store error.
    */
   public static int nextRecordId() {
      try {
         RecordStore store = RecordStore.openRecordStore(storeName, true);
         int nextId = store.getNextRecordID();
         store.closeRecordStore();
         return nextId;
      } catch (RecordStoreFullException e) {
         e.printStackTrace();
      } catch (RecordStoreNotFoundException e) {
         e.printStackTrace();
      } catch (RecordStoreException e) {
         e.printStackTrace();
      }

      return -1;
   }
}
