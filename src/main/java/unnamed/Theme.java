/*
 * Keeps the app's look in static fields: colours, a button sprite and list icons, with defaults
 * loaded from bundled images when the class is first used. A skin is a binary stream of typed
 * entries stored as record 1 of gpSkinStore. loadSkin parses it over the defaults and falls back
 * to a bundled /skin.gsk when no stored skin loads and a MIDlet is given. It then calls applySkin
 * to copy the values into other UI classes. Skins from a file, a resource or an HTTP fetch all
 * pass through saveSkin, which replaces the store and reloads the theme.
 */
package unnamed;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class Theme {


    /**
     * Status codes read as the first int of a fetchSkin response; fetchSkin also returns them to
     * its caller.
     */
    public static int STATUS_SKIN_FOUND = 1;
    public static int STATUS_NO_SKIN = 2;
    public static int STATUS_FAILED = 3;

    /**
     * Set true only after a stored skin has been parsed up to its -1 end marker. fetchSkin reads
     * it after saving to tell whether the new skin took effect.
     */
    public static boolean skinLoaded = false;

    public static int backgroundColor = 0xDDDDDD;
    public static int barBackgroundColor = 0xAAAAAA;
    public static int fillColor = 0xA7BFD4;

    public static int textColor = 0x7491B4;

    public static int highlightColor = 0x7491B4;
    /**
     * Not a colour: colour entry number 7 writes a plain int here.
     */
    public static int borderWidth = 0;

    public static int thumbColor = 0xFFFFFF;
    public static int itemTextColor = 0xFFFFFF;

    public static int dimColor = 0x999999;
    public static int trackColor = 0x111111;


    public static int focusColor = 0x7491B4;

    /**
     * Ten frames stacked vertically in one image; applySkin copies its frame height to
     * Host.itemHeight.
     */
    public static Sprite buttonSprite;
    public static Image darkShadeImage;

    public static Image volumeIcon;
    public static Image folderIcon;
    public static Image noteIcon;
    public static Image noteIconSelected;
    public static Image movieIcon;
    public static Image playlistIcon;
    public static Image playlistIconSelected;
    public static Image cloudIcon;
    public static Image cloudIconSelected;
    public static Image checkedIcon;
    public static Image uncheckedIcon;
    public static Image parentIcon;

    static {
        // Runs on first use of the class, so images and defaults exist before any skin is parsed.
        loadResources();
    }

    /**
     * Loads the bundled images, then resets every colour field. The colour reset sits after the
     * try, so it runs even when an image fails. Images assigned before the failure stay set, and
     * later ones keep their previous value.
     */
    private static void loadResources() {
        try {
          Image img = Image.createImage("/buttons.png");
          // Frame height is a tenth of the image height, so a 40x200 image gives ten frames of
          // 40x20.
          buttonSprite = new Sprite(img, img.getWidth(), img.getHeight() / 10);
          volumeIcon = Image.createImage("/volume.png");
          darkShadeImage = Image.createImage("/darkshade32x32.png");
          folderIcon = Image.createImage("/folder_icon.png");
          noteIcon = Image.createImage("/note_icon.png");
          noteIconSelected = Image.createImage("/note_icon_selected.png");
          movieIcon = Image.createImage("/movie_icon.png");
          Image.createImage("/movie_icon.png");
          playlistIcon = Image.createImage("/playlist_icon.png");
          playlistIconSelected = Image.createImage("/playlist_icon_selected.png");
          cloudIcon = Image.createImage("/cloud_icon.png");
          cloudIconSelected = Image.createImage("/cloud_icon_selected.png");
          parentIcon = Image.createImage("/parent_icon.png");
          checkedIcon = Image.createImage("/checked.png");
          uncheckedIcon = Image.createImage("/unchecked.png");
        } catch (Exception ex) {
          Logger.error(ex.getClass().getName() + "XMX133XMX" + ex.getMessage());
          ex.printStackTrace();
        }
        backgroundColor = 0xDDDDDD;
        barBackgroundColor = 0xAAAAAA;
        fillColor = 0xA7BFD4;
        textColor = 0x7491B4;
        highlightColor = 0x7491B4;
        borderWidth = 0;
        
        thumbColor = 0xFFFFFF;
        itemTextColor = 0xFFFFFF;
        dimColor = 0x999999;
        trackColor = 0x111111;

        focusColor = 0x7491B4;

        Logger.debug("XMX134XMX");
    }

    /**
     * Pushes the theme values into the static fields of other UI classes. It needs buttonSprite
     * set, because its frame height sizes the list items. Widget.backgroundColor is written twice,
     * so it ends as fillColor.
     */
    private static void applySkin() {
        CanvasItem.scrollbarColor = highlightColor;
        CommandCanvas.WHITE = textColor;
        CommandCanvas.BLACK = itemTextColor;
        TabbedScreen.tabTextColor = itemTextColor;
        FormItem.setPaletteColor(0, focusColor);
        FormItem.setPaletteColor(2, fillColor);
        Widget.backgroundColor = textColor;
        TabPainter.fillColor = fillColor;
        TabPainter.borderColor = dimColor;
        Widget.borderColor = textColor;
        Widget.backgroundColor = fillColor;

        Host.itemHeight = buttonSprite.getHeight();
        Host.updateLayout();

        // Skipped until the player instance exists. After that, the main screen is refreshed and
        // the progress bar reset so they pick up the new values.
        if (Mp3Player.instance != null) {
          Mp3Player.instance.mainScreen.refresh();
          Mp3Player.playback.progressBar.reset();
        }
    }

    /**
     * The record holds big-endian ints read as tags until -1. Tag 1 carries a colour number and a
     * value; tag 2 carries an image kind, a byte length and the encoded image. Only fields named
     * by entries change.
     */
    public static void loadSkin(MIDlet midlet) {
        RecordStore rs = null;
        try {
            skinLoaded = false;
            // With false, a missing store throws RecordStoreNotFoundException instead of being
            // created empty, which leads to the resource fallback below.
            rs = RecordStore.openRecordStore("gpSkinStore", false);
            byte[] data = rs.getRecord(1);
            ByteArrayInputStream bin = new ByteArrayInputStream(data);
            DataInputStream din = new DataInputStream(bin);
            int type;
            // A record that ends before -1 makes readInt throw EOFException, which the Throwable
            // catch handles. An unknown tag reads no payload, so the next int is taken as the next
            // tag.
            while ((type = din.readInt()) != -1) {
                switch (type) {
                    case 1: // Theme color
                        int colorNo = din.readInt();
                        int color = din.readInt();
                        Logger.debug("XMX140XMX" + colorNo + "XMX141XMX" + color);
                        // Unlisted numbers are read and ignored. For example, tag 1, number 3,
                        // value 0xFF0000 sets textColor to red.
                        switch (colorNo) {
                            case 1:
                                fillColor = color;
                                break;
                            case 2:
                                dimColor = color;
                                break;
                            case 3:
                                textColor = color;
                                break;
                            case 4:
                                itemTextColor = color;
                                thumbColor = color;
                                trackColor = color;
                                break;
                            case 5:
                                highlightColor = color;
                                break;
                            case 6:
                                focusColor = color;
                                break;
                            case 7:
                                borderWidth = color;
                                break;
                            case 8:
                                backgroundColor = color;
                                break;
                            case 9:
                                barBackgroundColor = color;
                                break;
                        }
                        break;
                    case 2: // Theme image
                        int imageType = din.readInt();
                        int len = din.readInt();
                        // The length is checked against the bytes left in the record before
                        // allocating, so a corrupt length fails as an IOException.
                        if (len < 0 || len > din.available()) {
                            throw new IOException("Invalid image length: " + len);
                        }
                        byte[] imgData = new byte[len];
                        din.readFully(imgData);
                        Image img = Image.createImage(imgData, 0, imgData.length);
                        Logger.debug("XMX142XMX" + imageType);

                        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();

                        // Kind 7 and any unlisted kind are decoded but dropped.
                        switch (imageType) {
                            case 0:
                                buttonSprite = new Sprite(img, img.getWidth(), img.getHeight() / 10);
                                break;
                            case 1:
                                volumeIcon = img;
                                break;
                            case 2:
                                playlistIcon = img;
                                break;
                            case 3:
                                playlistIconSelected = img;
                                break;
                            case 4:
                                noteIcon = img;
                                break;
                            case 5:
                                noteIconSelected = img;
                                break;
                            case 6:
                                movieIcon = img;
                                break;
                            case 8:
                                cloudIcon = img;
                                break;
                            case 9:
                                cloudIconSelected = img;
                                break;
                            case 10:
                                folderIcon = img;
                                break;
                            case 11:
                                checkedIcon = img;
                                break;
                            case 12:
                                uncheckedIcon = img;
                                break;
                        }
                        break;
                }
            }
            Logger.debug("XMX135XMX");
            rs.closeRecordStore();
            skinLoaded = true;
        } catch (RecordStoreFullException ex) {
        } catch (RecordStoreNotFoundException ex) {
            Logger.debug("XMX136XMX");
        } catch (RecordStoreException ex) {
        } catch (Throwable t) {
            // A failed parse may leave a skin half applied, so the defaults are reloaded before
            // the fallback.
            Logger.error(t);
            loadResources();
        }
        // The store is still open if parsing failed after opening it; close errors are ignored.
        if (rs != null && !skinLoaded) {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreException ex) {
            }
        }
        
        // saveSkin calls loadSkin(null), and the null stops a second fallback, so the recursion
        // goes only one level deep.
        if (!skinLoaded && midlet != null) {
            try {
                loadSkinFromResource(midlet);
            } catch (IOException ex) {
                Logger.debug("XMX137XMX");
                ex.printStackTrace();
            }
        }
        // Runs on every path, so the UI gets either the parsed skin or the defaults.
        applySkin();
    }

    /**
     * Reads the whole file into memory one byte at a time and passes it to saveSkin, which stores
     * and applies it. saveSkin swallows store errors, so a normal return doesn't show that the
     * skin loaded; skinLoaded does.
     */
    public static void loadSkinFromFile(String url) throws IOException {
        FileConnection fc = null;
        InputStream in = null;
        try {
            Logger.debug("XMX138XMX" + url);
            fc = (FileConnection) Connector.open(url, Connector.READ);
            in = fc.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            in.close();
            Theme.saveSkin(out.toByteArray());
            out.close();
            fc.close();
        } catch (Throwable t) {
            // Any throwable, checked or not, leaves unchanged. The outer throw is never reached,
            // because sneakyThrow throws itself.
            throw sneakyThrow(t);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (fc != null) {
                    fc.close();
                }
            } catch (IOException ex) {
            }
        }
    }

    /**
     * A missing /skin.gsk returns quietly and leaves the current values in place.
     */
    private static void loadSkinFromResource(MIDlet midlet)
            throws IOException {
        Class c = midlet.getClass();
        InputStream in = c.getResourceAsStream("/skin.gsk");
        if (in == null) {
          return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            out.write(b);
        }
        in.close();
        Theme.saveSkin(out.toByteArray());
        out.close();
    }

    /**
     * Deleting first leaves the new data as the only record, with ID 1, which loadSkin reads. A
     * missing store on delete is the normal case for a first save.
     */
    private static void saveSkin(byte[] data) {
        try {
            RecordStore.deleteRecordStore("gpSkinStore");
        } catch (RecordStoreNotFoundException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }

        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("gpSkinStore", true);
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
            Logger.debug("XMX139XMX");
        } catch (RecordStoreNotFoundException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException e) {
                }
            }
        }
        // Defaults come back first so that values absent from the new skin don't survive from the
        // old one. The stored data is then parsed and applied without the resource fallback.
        loadResources();
        loadSkin(null);
    }

    /**
     * Applies the bundled images and default colours at once; /skin.gsk isn't read here.
     */
    public static void resetSkin() {
        try {
            RecordStore.deleteRecordStore("gpSkinStore");
        } catch (RecordStoreNotFoundException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        loadResources();
        applySkin();
    }

    /**
     * Cleared elsewhere to cancel a running fetchSkin download. It is checked once per byte and
     * set back to true when the cancel is handled.
     */
    static boolean fetchActive = true;

    /**
     * Synchronized, so only one fetch runs at a time. It posts with the ad manager session as the
     * query. It expects an int status and a long size, followed by skin bytes up to the end of the
     * stream. It returns -1 on cancel, and STATUS_FAILED on errors or unknown statuses.
     */
    public static synchronized int fetchSkin(MessagePanel panel) {
        Mp3Player player = Mp3Player.instance;
        ResourceLoader adManager = player.adManager;
        String url = "http://skins.example/glassplayer/skin?" + adManager.session;
        Logger.debug("XMX143XMX" + url);
        CommandCanvas canvas = null;
        if (panel.getData() instanceof CommandCanvas) {
            canvas = (CommandCanvas)panel.getData();
        }
        HttpConnection c = null;
        DataInputStream in = null;
        try {
            c = (HttpConnection) Connector.open(url, Connector.READ);
            c.setRequestMethod(HttpConnection.POST);

            in = c.openDataInputStream();
            long counter = 0;
            int ch;
            ByteArrayOutputStream tout = null;
            // Reset before reading so that a stale cancel doesn't stop this fetch.
            fetchActive = true;
            int status = in.readInt();
            long fileSize = in.readLong();
            if (status == STATUS_SKIN_FOUND) {
                tout = new ByteArrayOutputStream();
                while (fetchActive && (ch = in.read()) != -1) {
                    counter++;
                    tout.write(ch);
                    // Progress every 128 bytes: a 1000-byte skin updates at 128, 256 and so on up
                    // to 896, seven times.
                    if ((counter%128) == 0 && canvas != null) {
                        panel.setText("Fetcing skin...\n" + counter + "/" + fileSize + "B");
                        canvas.repaint();
                    }
                }
                // Cancelled, so the partial data is dropped and nothing is saved.
                if (!fetchActive) {
                    fetchActive = true;
                    Logger.debug("XMX144XMX");
                    return -1;
                }
                Logger.debug("XMX145XMX" + counter);
                Theme.saveSkin(tout.toByteArray());
                tout.close();
                in.close();
                if (!skinLoaded) { // not stored or not readable: the default look is back
                    return STATUS_FAILED;
                }
                return status;
            } else if (status == STATUS_FAILED) {
                in.close();
                return STATUS_FAILED;
            } else if (status == STATUS_NO_SKIN) {
                in.close();
                return STATUS_NO_SKIN;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return STATUS_FAILED;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (c != null) {
                    c.close();
                }
            } catch (IOException ex) {
            }
        }
        return STATUS_FAILED;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast unchecked, so the original throwable propagates as it is.
        throw (T) thrown;
    }
}
