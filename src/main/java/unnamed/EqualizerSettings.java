/*
 * Holds the player's saved preferences and lists as static fields shared across the program, and
 * stores them as one record in the RMS store "mp3settings". save writes the fields in a fixed
 * order and load reads them back in exactly that order, so a new field must be added at the same
 * point in both. Changes to favorites and to the hidden-flag mask are saved at once. Option flags
 * and the other fields are only written when save is called.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class EqualizerSettings {
    public static boolean shuffleEnabled;
    public static boolean repeatEnabled;
    public static boolean allowDuplicates;
    /**
     * Kept as a percentage. The player's volume bar sets it from a touch as (x - barX) * 100 /
     * barWidth, so a touch 30 px into a 120 px bar gives 25.
     */
    public static int volume;
    public static boolean showFileNames;
    public static boolean useId3Tags;
    private static boolean fullScreen;
    public static boolean resumeOnStart;
    public static long bytesReceived;
    private static int optionFlags;
    private static int hiddenFlags;
    private static int selectedSong;
    public static int[] bandLevels;
    public static int[] centerFreqs;
    /**
     * Holds Integer song ids; addFavorite keeps duplicates out.
     */
    private static Vector favoriteIds;
    
    static {
        EqualizerSettings.shuffleEnabled = true;
        EqualizerSettings.repeatEnabled = false;
        EqualizerSettings.allowDuplicates = false;
        EqualizerSettings.volume = 50;
        EqualizerSettings.showFileNames = false;
        EqualizerSettings.useId3Tags = false;
        EqualizerSettings.fullScreen = false;
        EqualizerSettings.resumeOnStart = false;
        EqualizerSettings.bytesReceived = 0L;
        EqualizerSettings.optionFlags = 0;
        EqualizerSettings.hiddenFlags = 0;
        EqualizerSettings.selectedSong = 0;
        EqualizerSettings.bandLevels = new int[0];
        EqualizerSettings.centerFreqs = new int[0];
        EqualizerSettings.favoriteIds = new Vector();
    }
    
    public static void save() {
        // Deleting first leaves an empty store, so the single addRecord below gets record id 1,
        // which load reads. On the very first save there is no store to delete; that exception is
        // caught and ignored.
        try {
            RecordStore.deleteRecordStore("mp3settings");
        }
        catch (RecordStoreException ex) {}
        RecordStore open = null;
        try {
            open = RecordStore.openRecordStore("mp3settings", true);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final DataOutputStream out2 = new DataOutputStream(out);
            out2.writeInt(EqualizerSettings.volume);
            out2.writeBoolean(EqualizerSettings.shuffleEnabled);
            out2.writeBoolean(EqualizerSettings.repeatEnabled);
            out2.writeBoolean(EqualizerSettings.allowDuplicates);
            out2.writeBoolean(EqualizerSettings.showFileNames);
            out2.writeBoolean(EqualizerSettings.useId3Tags);
            out2.writeBoolean(EqualizerSettings.fullScreen);
            // Favorites are written as a count followed by that many ints. load uses the count to
            // find where the later fields start.
            out2.writeInt(EqualizerSettings.favoriteIds.size());
            for (int i = 0; i < EqualizerSettings.favoriteIds.size(); ++i) {
                out2.writeInt((int)EqualizerSettings.favoriteIds.elementAt(i));
            }
            // load reads the fields from here on inside a separate try, so a record that ends
            // before them still restores the earlier settings.
            out2.writeLong(EqualizerSettings.bytesReceived);
            out2.writeBoolean(EqualizerSettings.resumeOnStart);
            out2.writeInt(EqualizerSettings.optionFlags);
            out2.writeInt(EqualizerSettings.selectedSong);
            out2.writeInt(EqualizerSettings.hiddenFlags);
            out2.writeInt(EqualizerSettings.bandLevels.length);
            for (int j = 0; j < EqualizerSettings.bandLevels.length; ++j) {
                out2.writeInt(EqualizerSettings.bandLevels[j]);
            }
            out2.close();
            out.close();
            final byte[] byteArray = out.toByteArray();
            open.addRecord(byteArray, 0, byteArray.length);
            open.closeRecordStore();
            open = null;
        }
        catch (RecordStoreFullException ex2) {
            ex2.printStackTrace();
        }
        catch (RecordStoreNotFoundException ex3) {
            ex3.printStackTrace();
        }
        catch (RecordStoreException ex4) {
            ex4.printStackTrace();
        }
        catch (IOException ex5) {
            ex5.printStackTrace();
        }
        if (open != null) {
            try {
                open.closeRecordStore();
            }
            catch (RecordStoreException ex6) {}
        }
    }
    
    public static void load() {
        RecordStore open = null;
        try {
            // The store is opened without creating it, so on a first run with nothing saved this
            // throws RecordStoreNotFoundException, which reaches the caller through the rethrow
            // below.
            final byte[] record = (open = RecordStore.openRecordStore("mp3settings", false)).getRecord(1);
            final ByteArrayInputStream in = new ByteArrayInputStream(record);
            final DataInputStream in2 = new DataInputStream(in);
            EqualizerSettings.volume = in2.readInt();
            EqualizerSettings.shuffleEnabled = in2.readBoolean();
            EqualizerSettings.repeatEnabled = in2.readBoolean();
            EqualizerSettings.allowDuplicates = in2.readBoolean();
            EqualizerSettings.showFileNames = in2.readBoolean();
            EqualizerSettings.useId3Tags = in2.readBoolean();
            EqualizerSettings.fullScreen = in2.readBoolean();
            // The stored number of favorites is appended to the vector's current contents.
            for (int readInt = in2.readInt(), i = 0; i < readInt; ++i) {
                EqualizerSettings.favoriteIds.addElement(new Integer(in2.readInt()));
            }
            try {
                EqualizerSettings.bytesReceived = in2.readLong();
                EqualizerSettings.resumeOnStart = in2.readBoolean();
                EqualizerSettings.optionFlags = in2.readInt();
                EqualizerSettings.selectedSong = in2.readInt();
                EqualizerSettings.hiddenFlags = in2.readInt();
                EqualizerSettings.bandLevels = new int[in2.readInt()];
                for (int j = 0; j < EqualizerSettings.bandLevels.length; ++j) {
                    EqualizerSettings.bandLevels[j] = in2.readInt();
                }
            }
            catch (Exception ex) {
                EqualizerSettings.bytesReceived = 0L;
            }
            in2.close();
            in.close();
            open.closeRecordStore();
            Logger.debug("XMX130XMX");
        }
        catch (Throwable thrown) {
            if (open != null) {
                try {
                    open.closeRecordStore();
                }
                catch (RecordStoreException ex) {}
            }
            throw EqualizerSettings.<RuntimeException>rethrowUnchecked(thrown);
        }
    }
    
    // Passes checked exceptions on unchanged without declaring them.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    /**
     * Duplicates are ignored, and the store is rewritten only when the list changes; contains
     * compares Integer values, not identities.
     */
    public static void addFavorite(final int n) throws RecordStoreException {
        if (!EqualizerSettings.favoriteIds.contains(new Integer(n))) {
            EqualizerSettings.favoriteIds.addElement(new Integer(n));
            save();
        }
    }
    
    public static void removeFavorite(final int n) throws RecordStoreException {
        if (EqualizerSettings.favoriteIds.contains(new Integer(n))) {
            EqualizerSettings.favoriteIds.removeElement(new Integer(n));
            save();
        }
    }
    
    /**
     * Setting ORs the bits in. Clearing XORs them out only when isOptionSet reports a bit of n as
     * set: flags 6 with n = 2 gives 4, while n = 1 leaves 6. Nothing is saved here.
     */
    public static void setOptionFlag(final int n, final boolean b) {
        EqualizerSettings.optionFlags = (b ? (EqualizerSettings.optionFlags | n) : (isOptionSet(n) ? (EqualizerSettings.optionFlags ^ n) : EqualizerSettings.optionFlags));
    }
    
    public static boolean isOptionSet(final int n) {
        if ((EqualizerSettings.optionFlags & n) > 0) {
            return true;
        }
        return false;
    }
    
    public static boolean isNotHidden(final int n) {
        // True only when none of n's bits is hidden. In this class hiddenFlags bits are only ever
        // added, by setHiddenFlag, or replaced by load.
        if ((EqualizerSettings.hiddenFlags & n) == 0x0) {
            return true;
        }
        return false;
    }
    
    public static void setHiddenFlag(final int n) {
        EqualizerSettings.hiddenFlags |= n;
        save();
    }
}
