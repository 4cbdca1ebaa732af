/*
 * Shows a scrollable file browser tab: it lists the names of one directory, lets the user move a
 * highlight with keys, pointer taps or a scroll percentage, and opens folders or adds media files
 * to the current playlist. navigateTo updates currentPath and starts a DirectoryLoader thread, and
 * paintContent draws "Loading..." while the loading flag is set. Activating a file may first load
 * a skin, rename an unsafe name (possibly after a yes/no dialog routed back through
 * commandAction), or start an AddFileTask thread. The Add and Open commands are swapped by
 * updateCommands to match the highlighted entry.
 */
package unnamed;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class AppStrings extends CanvasItem implements PlaybackListener, CommandListener {
    /**
     * Index of the highlighted row on screen, counted from topIndex, so the entry itself is
     * entries[selectedIndex + topIndex].
     */
    int selectedIndex, // currently selected index
       topIndex; // topmost visible item index
    /**
     * textOffset stays 0 unless the note icon is taller than the font, in which case it moves the
     * text down within the taller row.
     */
    private int rowHeight, textOffset;
    private int visibleRows;
    private Font font;
    /**
     * While true, paintContent draws only the loading text, and onKeyPressed ignores keys.
     */
    boolean loading = true;
    /**
     * Game action of the last key press; a nonzero value means a delayed repeat may still be
     * scheduled, which onHide cancels through onKeyReleased.
     */
    private int lastGameAction = 0;
    /**
     * Set by navigateTo so that paintContent does not start another navigation while a directory
     * load is in progress.
     */
    private boolean refreshing = false;
    /**
     * Built from pathSeparator in the constructor; directory entries end with it and the root path
     * equals it.
     */
    public static String separator;
    public static char pathSeparator = '/';
    String parentDirName = "..";
    String currentPath;
    /**
     * Entry names of currentPath as Strings; folder names end with separator, and ".." stands for
     * the parent.
     */
    Vector entries;
    PlaylistManager playlists;
    Command cmdAddAll = new Command("Add All", Command.OK, 0),
            cmdAdd = new Command("Add", Command.OK, 0);
    Command cmdAddAsList = new Command("Add as list", Command.OK, 0),
                    cmdOpen = new Command("Open", Command.OK, 0);
    Command cmdAddToNewList = new Command("Add to new list", Command.SCREEN, 0),
            cmdBack = new Command("Back", Command.BACK, 0);

    /**
     * Builds a MediaItem for the entry through the browser's loadFile and offers it to the
     * playlist; returns true only when addItem accepts it.
     */
    static boolean addFileToList(AppStrings browser, String entry, Playlist playlist) {
        boolean added = false;
        Logger.debug("XMX27XMX" + entry);
        MediaItem mi = browser.loadFile(entry);
        if (playlist.addItem(mi, true)) {
            added = true;
        }
        Logger.debug("XMX28XMX" + mi.path);
        return added;
    }

    /**
     * The row height grows to fit the note icon plus 2 pixels. For example, a 16-pixel icon and a
     * 10-pixel font give rowHeight 18 and textOffset (18 - 10 + 2) / 2 = 5.
     */
    public AppStrings(TabbedScreen ts, PlaylistManager playlists) {
        super(ts, "Files");
        separator = "" + pathSeparator;
        this.playlists = playlists;
        entries = new Vector();
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, 8);
        rowHeight = font.getHeight();
        topIndex = 0;
        selectedIndex = 0;
        currentPath = separator;
        Logger.debug("XMX17XMX" + separator);
        if (Theme.noteIcon.getHeight() + 2 > rowHeight) {
            rowHeight = Theme.noteIcon.getHeight() + 2;
            textOffset = (rowHeight - font.getHeight() + 2) / 2;
        }
        // Computed again in onShow, because the screen height can differ by the time the tab is
        // shown.
        visibleRows = getScreenHeight() / rowHeight;
        addCommand(cmdOpen);
        setCommandListener(this);
    }

    protected final void paintContent(Graphics g) {
        // Unless a load is already running, each paint calls navigateTo(currentPath), which starts
        // a fresh directory load.
        if (!refreshing) {
            Logger.debug("XMX18XMX" + currentPath);
            navigateTo(currentPath);
        }
        Playlist playlist = playlists.getTargetList(false);
        g.setFont(font);
        g.setColor(Theme.fillColor);
        g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
        g.setColor(Theme.itemTextColor);
        if (loading) {
            g.drawString("Loading...", getScreenWidth() / 3, getScreenHeight() / 2, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        // Draws up to visibleRows + 1 rows so that a partly visible last row is still painted, and
        // stops at the end of entries.
        for (int i = 0; i < entries.size() - topIndex && i < visibleRows + 1; i++) {
            if (i == selectedIndex) {
                g.setColor(Theme.focusColor);
                g.fillRect(0, i * rowHeight, getScreenWidth(), rowHeight);
                g.setColor(Theme.itemTextColor);
            }
            int y = i * rowHeight;
            String entry = (String) entries.elementAt(i + topIndex);
            byte type = MediaTypes.typeOfExtension(entry);
            // The note icon switches to its selected variant when the playlist already holds this
            // file's full path.
            boolean inList = playlist.containsPath(currentPath + entry);
            if (type == 1) {
                g.drawImage(inList ? Theme.noteIconSelected : Theme.noteIcon, 0, y + 2, Graphics.TOP | Graphics.LEFT);
            } else if (type == 3) {
                g.drawImage(Theme.movieIcon, 0, y + 2, Graphics.TOP | Graphics.LEFT);
            } else if (type == 2) {
                // type 2 entries are drawn without an icon
            } else if (type == 127)
                g.drawString("SK", 0, y, Graphics.TOP | Graphics.LEFT);
            else if (entry.endsWith(separator) || entry.equals(parentDirName)) {
                g.drawImage(Theme.folderIcon, 0, y, Graphics.TOP | Graphics.LEFT);
                if (entry.equals(parentDirName))
                    g.drawImage(Theme.parentIcon, 0, y, Graphics.TOP | Graphics.LEFT);
            }
            // Text starts one pixel past a square icon column that is rowHeight wide.
            g.drawString(entry, rowHeight + 1, y + textOffset, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void onShow() {
        Playlist playlist = playlists.getTargetList(false);
        Logger.debug("XMX19XMX" + playlist.name);
        visibleRows = getScreenHeight() / rowHeight;
    }

    public final void onHide() {
        if (lastGameAction != 0)
            onKeyReleased();
    }

    /**
     * Clears the pending game action and stops a MainScreen canvas's key repeat; the
     * return value is always -1.
     */
    protected final int onKeyReleased() {
        lastGameAction = 0;
        if (getCanvas() instanceof MainScreen) {
            ((MainScreen) getCanvas()).stopKeyRepeat();
        }
        return -1;
    }

    /**
     * Maps the key to a game action: UP calls moveUp, DOWN calls moveDown and FIRE activates
     * the entry. UP and DOWN are also handed to MainScreen.startKeyRepeat, and lastGameAction
     * keeps the action so it can be cleared later.
     */
    protected final int onKeyPressed(int keyCode) {
        if (loading)
            return -1;
        lastGameAction = getCanvas().getGameAction(keyCode);
        switch (getCanvas().getGameAction(keyCode)) {
            case Canvas.UP:
                moveUp();
                break;
            case Canvas.DOWN:
                moveDown();
                break;
            case Canvas.FIRE:
                activateSelected(false);
                break;
        }
        if ((lastGameAction == Canvas.UP || lastGameAction == Canvas.DOWN)
                && getCanvas() instanceof MainScreen)
            ((MainScreen) getCanvas()).startKeyRepeat(lastGameAction, this);
        return -1;
    }

    /**
     * Outside the root, and only when force is false, supported files are checked first: a .gsk
     * file is loaded as a skin and nothing else happens. A name that FileNames.sanitizeFileName
     * changes is either renamed at once (option 1 set) or offered for renaming in a dialog whose
     * yes/no answer re-enters through commandAction.
     */
    private void activateSelected(boolean force) {
        String entry = (String) entries.elementAt(selectedIndex + topIndex);
        if (!currentPath.equals(AppStrings.separator) && !force && MediaTypes.typeOfExtension(entry) != 0) {
            if (entry.endsWith(".gsk")) {
                try {
                    Theme.loadSkinFromFile(currentPath + entry);
                } catch (IOException io) {
                    Logger.error(io.getMessage());
                }
                return;
            } else {
                String sanitizedName = FileNames.sanitizeFileName(currentPath, entry);
                if (!entry.equals(sanitizedName)) {
                    if (EqualizerSettings.isOptionSet(1)) {
                        sanitizedName = FileNames.renameFile(currentPath, entry, sanitizedName);
                        entries.setElementAt(sanitizedName, selectedIndex + topIndex);
                        return;
                    } else {
                        MessagePanel message = new MessagePanel("File name contains some unsafe characters. " +
                                "Would you like to rename file to '" + sanitizedName + "'", getScreenWidth() * 5 / 6, getScreenHeight() * 3 / 6, true,
                                "Do w/o confirmation");
                        // The proposed name travels with the dialog so that the yes handler can
                        // rename to it.
                        message.payload = sanitizedName;
                        message.setCommands(CommandSet.yesCommand, CommandSet.noCommand);
                        message.setCommandListener(this);
                        CommandCanvas.pushScreen(message);
                        return;
                    }
                }
            }
        }
        // Folders reset the highlight and scroll position before loading, because the new listing
        // has different entries.
        if (entry.endsWith(separator) || entry.equals(parentDirName)) {
            selectedIndex = 0;
            topIndex = 0;
            navigateTo(entry);
        } else if (MediaTypes.typeOfExtension(entry) != 0) {
            System.out.println("SUPPORTED FILE FOUND");
            MessagePanel customWarning = new MessagePanel("Adding...", getScreenWidth() * 5 / 6, getScreenHeight() * 3 / 6);
            customWarning.setCommands(CommandSet.hideCommand, null);
            customWarning.setCommandListener(Mp3Player.instance);
            CommandCanvas.pushScreen(customWarning);
            // The add runs on its own thread while the "Adding..." panel stays on screen; the
            // panel's commands go to Mp3Player.instance.
            new Thread(new AddFileTask(this, entry, customWarning)).start();
            return;
        } else {
            // Entries with no recognised media type get a message that lists the supported
            // subtypes from MediaTypes.appendSubtypes.
            StringBuffer buffer = new StringBuffer();
            buffer.append("Only MP3 is available on demo version\n Full version supports these:\n");
            MediaTypes.appendSubtypes(buffer);
            MessagePanel customWarning = new MessagePanel(buffer.toString(), getScreenWidth() * 5 / 6, getScreenHeight() * 3 / 6);
            customWarning.setCommands(CommandSet.okCommand, null);
            customWarning.setCommandListener(this);
            CommandCanvas.pushScreen(customWarning);
            repaint();
            Logger.saveRecord("XMX20XMX");
            return;
        }
    }

    /**
     * Moves the highlight down one entry and scrolls once it sits on the last visible row; past
     * the last entry it wraps to the top.
     */
    public final void moveDown() {
        if (selectedIndex + topIndex < entries.size() - 1) {
            if (selectedIndex < visibleRows - 1)
                selectedIndex++;
            else
                topIndex++;
        } else {
            selectedIndex = topIndex = 0;
        }
        updateCommands();
    }

    /**
     * Moves the highlight up one entry and scrolls at the top row; from the first entry it wraps
     * to the end. For example, 10 entries with 4 visible rows give topIndex 6 and selectedIndex 3.
     */
    public final void moveUp() {
        if (topIndex + selectedIndex > 0) {
            if (selectedIndex > 0)
                selectedIndex--;
            else
                topIndex--;
        } else {
            if (entries.size() > visibleRows) {
                topIndex = entries.size() - visibleRows;
                selectedIndex = visibleRows - 1;
            } else {
                selectedIndex = entries.size() - 1;
                topIndex = 0;
            }
        }
        updateCommands();
    }

    /**
     * Open is offered for folders and "..", and Add for everything else, so only one of the two is
     * ever attached after this runs.
     */
    private void updateCommands() {
        String entry = (String) entries.elementAt(selectedIndex + topIndex);
        if (entry.endsWith(separator) || entry.equals(parentDirName)) {
            addCommand(cmdOpen);
            removeCommand(cmdAdd);
        } else {
            addCommand(cmdAdd);
            removeCommand(cmdOpen);
        }
    }

    /**
     * At the root the node replaces the path outright. Otherwise ".." strips the last component:
     * "/a/b/" is cut to "/a/b", its last '/' is at index 2, and the result is "/a/". Any other
     * node is appended to the path.
     */
    private void navigateTo(String node) {
        int len;
        int start;
        if (currentPath.equals(AppStrings.separator)) {
            currentPath = node;
        } else {
            if (node.equals(parentDirName)) {
                if (currentPath.equals(separator)) {
                    return;
                } else {
                    len = currentPath.length();
                    //take off length by one to avoid the trailing '/'
                    start = currentPath.substring(0, len - 1).lastIndexOf(pathSeparator);
                    if (start != -1) {
                        currentPath = currentPath.substring(0, start + 1);
                    } else {
                        currentPath = separator;
                    }
                }
            } else {
                currentPath = currentPath + node;
            }
        }
        Logger.debug("XMX21XMX" + currentPath);
        // Both flags are set before the thread starts, so a repaint that runs in between shows the
        // loading text rather than the old list.
        loading = true;
        refreshing = true;
        new Thread(new DirectoryLoader(this)).start();
    }

    public final int getContentHeight() {
        // Total pixel extent of the whole list, one row per entry.
        return rowHeight * entries.size();
    }

    public final int getScrollPosition() {
        // Pixel offset of the first visible row.
        return rowHeight * topIndex;
    }

    // Index before which the given name belongs: directories first, then files, each in order
    public final int findInsertIndex(String name) {
        // Directories are placed after ".." and before the first file, in order among the other
        // directories. Files are placed before the first later file. The result is -1 when the
        // name belongs at the end. Stored names are lowercased before the comparison.
        boolean isDir = false;
        if (name.endsWith(separator)) {
            isDir = true;
        }
        for (int i = 0; i < entries.size(); i++) {
            String other = ((String) entries.elementAt(i)).toLowerCase();
            if (isDir) {
                if (!other.equals(parentDirName)) {
                    if (!other.endsWith(separator)) {
                        return i;
                    }
                    if (other.compareTo(name) > 0) {
                        return i;
                    }
                }
            } else if (!other.endsWith(separator) && !other.equals(parentDirName) && other.compareTo(name) > 0) {
                return i;
            }
        }
        return -1;
    }

    public final void commandAction(Command c, Displayable s) {
        if (c == cmdAdd || c == cmdOpen) {
            activateSelected(false);
        } else if (c == cmdAddAll || (c == CommandSet.okCommand && CommandCanvas.peekScreen().getIndex() == 1024)
                || c == cmdAddAsList) {
            CommandCanvas.popScreen();
            MessagePanel unavailable = new MessagePanel("Available in full version, go to " +
                    "www.musicapp.example to get yourself a copy. You can add single files by clicking on them.", getScreenWidth() * 5 / 6, getScreenHeight() * 3 / 6);
            unavailable.setCommands(CommandSet.okCommand, null);
            unavailable.setCommandListener(this);
            CommandCanvas.pushScreen(unavailable);
        } else if (c == cmdAddToNewList) {
            FieldForm nameField = new FieldForm("Add to new", getScreenWidth() * 5 / 6,
                    getScreenHeight() * 3 / 6, 1, new String[]{"Name"});
            nameField.setIndex(1024);
            Logger.debug(currentPath);
            // Pre-fills the name with the last directory of the path: "/music/rock/" has its last
            // '/' before index 10 at index 6, giving substring(7, 11) = "rock".
            nameField.setFieldText(0, currentPath.substring(
                    currentPath.lastIndexOf('/', currentPath.length() - 2) + 1, currentPath.length() - 1));
            nameField.setCommands(CommandSet.okCommand, CommandSet.backCommand);
            nameField.setCommandListener(this);
            CommandCanvas.pushScreen(nameField);
        } else if (c == CommandSet.okCommand) { //hiding menu or dismissing dialog
            Widget p;
            if ((p = CommandCanvas.peekScreen()) != null) {
                // OK on a screen with index 1536 goes up one folder; on index 1, a ticked checkbox
                // sets hidden flag 1. The top screen is popped in either case.
                switch (p.getIndex()) {
                    case 1536:
                        navigateTo(parentDirName);
                        break;
                    case 1:
                        MessagePanel message = (MessagePanel) p;
                        if (message.isChecked()) {
                            EqualizerSettings.setHiddenFlag(1);
                        }
                        break;
                }
                CommandCanvas.popScreen();
            }
        } else if (c == CommandSet.clearCommand) {
            Widget d;
            if ((d = CommandCanvas.peekScreen()) instanceof FieldForm) {
                ((FieldForm) d).clearField();
            }
        } else if (c == CommandSet.backCommand) {
            CommandCanvas.popScreen();
        } else if (c == CommandSet.exitCommand) {
            Mp3Player.instance.shutdown();
        } else if (c == cmdBack) {
            navigateTo(parentDirName);
        } else if (c == CommandSet.noCommand) {
            // Declining the rename saves option 1 as off when the box is ticked, then activates
            // the entry with force so that the name check is skipped.
            MessagePanel message = (MessagePanel) CommandCanvas.peekScreen();
            CommandCanvas.removeScreen(message);
            if (message.isChecked()) {
                EqualizerSettings.setOptionFlag(1, false);
                EqualizerSettings.save();
            }
            activateSelected(true);
        } else if (c == CommandSet.yesCommand) {
            // Accepting renames the file to the dialog's proposed name and stores the returned
            // name in the list before activating the entry again. A ticked box saves option 1 as
            // on, so later renames happen without asking.
            MessagePanel message = (MessagePanel) CommandCanvas.peekScreen();
            String entry = (String) entries.elementAt(selectedIndex + topIndex);
            String newName = FileNames.renameFile(currentPath, entry, (String) message.payload);
            entries.setElementAt(newName, selectedIndex + topIndex);
            CommandCanvas.removeScreen(message);
            if (message.isChecked()) {
                EqualizerSettings.setOptionFlag(1, true);
                EqualizerSettings.save();
            }
            activateSelected(false);
        }
    }

    /**
     * When notifications are enabled and the entry is an MP3, tag data is read through a TagSource
     * sized by fileSize(). Any failure falls back to a plain AudioTrack for the same path, and the
     * finally block closes the stream and connection with errors ignored. Other entries become a
     * VideoItem for type 3 or an AudioTrack for type 1.
     */
    private MediaItem loadFile(String entry) {
        MediaItem playerInfo = null;
        byte type = MediaTypes.typeOfExtension(entry);
        if (EqualizerSettings.useId3Tags && FileNames.isMp3File(entry)) {
            FileConnection file = null;
            DataInputStream dis = null;
            try {
                file = (FileConnection) Connector.open(currentPath + entry, Connector.READ);
                dis = file.openDataInputStream();
                playerInfo = new AudioTrack(currentPath + entry);
                Logger.debug("XMX29XMX" + playerInfo.path);
                TagSource tagSource = new TagSource(file, dis, "audio/mpeg", (byte) 0);
                playerInfo.readTag(tagSource, file.fileSize());
                dis.close();
                file.close();
            } catch (IOException io) {
                Logger.error(io.getMessage());
                playerInfo = new AudioTrack(currentPath + entry);
            } catch (Exception ex) {
                Logger.error("XMX30XMX" + ex);
                playerInfo = new AudioTrack(currentPath + entry);
            } finally {
                if (dis != null)
                    try {
                        dis.close();
                    } catch (Throwable i) {
                    }
                if (file != null)
                    try {
                        file.close();
                    } catch (Throwable i) {
                    }
            }
        } else {
            if (type == 3) {
                playerInfo = new VideoItem(currentPath + entry);
            } else {
                if (type == 1) {
                    playerInfo = new AudioTrack(currentPath + entry);
                }
            }
        }
        Logger.debug("XMX31XMX" + playerInfo.getClass().getName());
        return playerInfo;
    }

    /**
     * Only event 1 is handled. The tapped row is y / rowHeight, counted from topIndex like
     * selectedIndex. Tapping the highlighted row sends KEY_NUM5 through onKeyPressed, and tapping
     * another row within the entry count highlights it. The method returns false only for an empty
     * list.
     */
    public final boolean handlePointer(byte event, int x, int y) {
        if (entries.size() > 0) {
            if (event == 1) {
                if (selectedIndex == y / rowHeight)
                    onKeyPressed(Canvas.KEY_NUM5);
                else if (entries.size() - topIndex > y / rowHeight)
                    selectedIndex = y / rowHeight;
            }
            getCanvas().repaint();
            return true;
        } else return false;
    }

    public final void onScrolled(int percentage) {
        // Maps 0 to 100 percent onto the first possible topIndex values. For example, 30 entries
        // with 10 visible rows at 50 percent give topIndex (30 - 10) * 50 / 100 = 10.
        topIndex = (entries.size() - visibleRows) * percentage / 100;
        repaint();
    }
}
