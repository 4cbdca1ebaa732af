/*
 * The Playlists tab: lists the children of the open playlist (at the root FastTrack, Default and
 * the saved lists) with an icon per kind and the title or file name. FIRE opens a list or plays
 * an item, Back returns to the parent list, Add reads a URL and a name and opens that source into
 * the open list, Remove takes the highlighted item out.
 */
package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlaylistScreen extends CanvasItem implements PlaybackListener, CommandListener {
    /** Highlighted row counted from topIndex, as in AppStrings. */
    private int selectedIndex, topIndex;
    private int rowHeight, textOffset;
    private int visibleRows;
    private Font font;
    /** Game action of the last key press; nonzero while a key repeat may be scheduled. */
    private int lastGameAction = 0;
    private Playlist openList;
    /** The lists above the open one; empty while the root is open. */
    private Stack parents = new Stack();
    /** The root's fixed lists, which the player needs and Remove leaves in place. */
    private Playlist fastTrack, defaultList;
    private Command cmdRemove = new Command("Remove", Command.SCREEN, 0),
                    cmdBack = new Command("Back", Command.BACK, 0);

    public PlaylistScreen(TabbedScreen ts, PlaylistManager playlists) {
        super(ts, "Playlists");
        openList = playlists.getRootPlaylist();
        // PlaylistManager puts FastTrack and then Default into the root; saved lists come later
        fastTrack = (Playlist) openList.getChild(0);
        defaultList = (Playlist) openList.getChild(1);
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, 8);
        rowHeight = font.getHeight();
        if (Theme.noteIcon.getHeight() + 2 > rowHeight) {
            rowHeight = Theme.noteIcon.getHeight() + 2;
            textOffset = (rowHeight - font.getHeight() + 2) / 2;
        }
        visibleRows = getScreenHeight() / rowHeight;
        addCommand(CommandSet.addCommand);
        addCommand(cmdRemove);
        setCommandListener(this);
    }

    /** The list new items go to: the open list, or Default while the root is open. */
    public final Playlist getTargetList(boolean flag) {
        return parents.isEmpty() ? defaultList : openList;
    }

    /** Opens the url into the screen's open list (StoreTask runs it on its own thread). */
    static void connect(PlaylistScreen screen, String url, String name) {
        try {
            MediaSourceFactory.openSource(url, screen.openList, name);
        } catch (HttpException e) {
            MessagePanel message = new MessagePanel("Server error " + e.code, getScreenWidth() * 5 / 6, getScreenHeight() * 3 / 6);
            message.setCommands(CommandSet.okCommand, null);
            message.setCommandListener(screen);
            CommandCanvas.pushScreen(message);
        }
        screen.repaint();
    }

    protected final void paintContent(Graphics g) {
        g.setFont(font);
        g.setColor(Theme.fillColor);
        g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
        g.setColor(Theme.itemTextColor);
        for (int i = 0; i < openList.children.items.size() - topIndex && i < visibleRows + 1; i++) {
            boolean selected = i == selectedIndex;
            if (selected) {
                g.setColor(Theme.focusColor);
                g.fillRect(0, i * rowHeight, getScreenWidth(), rowHeight);
                g.setColor(Theme.itemTextColor);
            }
            int y = i * rowHeight;
            MediaItem item = openList.getChild(i + topIndex);
            Image icon;
            String text = EqualizerSettings.showFileNames ? item.getFileName() : item.getTitle();
            if (item instanceof Playlist) {
                icon = selected ? Theme.playlistIconSelected : Theme.playlistIcon;
                // a list has no file name of its own
                text = item.getTitle();
            } else if (item.dataType == 2) {
                icon = selected ? Theme.cloudIconSelected : Theme.cloudIcon;
            } else if (item.dataType == 3) {
                icon = Theme.movieIcon;
            } else {
                icon = selected ? Theme.noteIconSelected : Theme.noteIcon;
            }
            g.drawImage(icon, 0, y + 2, Graphics.TOP | Graphics.LEFT);
            g.drawString(text, rowHeight + 1, y + textOffset, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void onShow() {
        visibleRows = getScreenHeight() / rowHeight;
    }

    public final void onHide() {
        if (lastGameAction != 0)
            onKeyReleased();
    }

    /** Key released: clears the pending game action and stops the key repeat. */
    protected final int onKeyReleased() {
        lastGameAction = 0;
        if (getCanvas() instanceof MainScreen) {
            ((MainScreen) getCanvas()).stopKeyRepeat();
        }
        return -1;
    }

    /** UP and DOWN move the highlight and repeat while held; FIRE opens or plays the item. */
    protected final int onKeyPressed(int keyCode) {
        lastGameAction = getCanvas().getGameAction(keyCode);
        switch (lastGameAction) {
            case Canvas.UP:
                moveUp();
                break;
            case Canvas.DOWN:
                moveDown();
                break;
            case Canvas.FIRE:
                activateSelected();
                break;
        }
        if ((lastGameAction == Canvas.UP || lastGameAction == Canvas.DOWN)
                && getCanvas() instanceof MainScreen)
            ((MainScreen) getCanvas()).startKeyRepeat(lastGameAction, this);
        return -1;
    }

    /** The highlighted item, or null when the list has none there (it may have shrunk). */
    private MediaItem selectedItem() {
        if (selectedIndex + topIndex < openList.children.items.size())
            return openList.getChild(selectedIndex + topIndex);
        return null;
    }

    private void activateSelected() {
        MediaItem item = selectedItem();
        if (item instanceof Playlist) {
            parents.push(openList);
            openList = (Playlist) item;
            selectedIndex = topIndex = 0;
            addCommand(cmdBack);
        } else if (item != null) {
            new Thread(new OpenStreamTask(this, item)).start();
            if (getCanvas() instanceof MainScreen)
                ((MainScreen) getCanvas()).startRepaintTimer();
        }
    }

    /** Moves the highlight down one item, scrolling at the last visible row; wraps to the top. */
    public final void moveDown() {
        if (selectedIndex + topIndex < openList.children.items.size() - 1) {
            if (selectedIndex < visibleRows - 1)
                selectedIndex++;
            else
                topIndex++;
        } else {
            selectedIndex = topIndex = 0;
        }
    }

    /** Moves the highlight up one item, scrolling at the top row; wraps to the end. */
    public final void moveUp() {
        int size = openList.children.items.size();
        if (topIndex + selectedIndex > 0) {
            if (selectedIndex > 0)
                selectedIndex--;
            else
                topIndex--;
        } else if (size > visibleRows) {
            topIndex = size - visibleRows;
            selectedIndex = visibleRows - 1;
        } else if (size > 0) {
            selectedIndex = size - 1;
            topIndex = 0;
        }
    }

    public final int getContentHeight() {
        return rowHeight * openList.children.items.size();
    }

    public final int getScrollPosition() {
        return rowHeight * topIndex;
    }

    public final void commandAction(Command c, Displayable s) {
        if (c == CommandSet.addCommand) {
            FieldForm form = new FieldForm("Add URL", getScreenWidth() * 5 / 6,
                    getScreenHeight() * 4 / 6, 2, new String[]{"URL", "Name"});
            form.setCommands(CommandSet.okCommand, CommandSet.cancelCommand);
            form.setCommandListener(this);
            CommandCanvas.pushScreen(form);
        } else if (c == CommandSet.okCommand) {
            Widget top = CommandCanvas.peekScreen();
            CommandCanvas.popScreen();
            if (top instanceof FieldForm) {
                FieldForm form = (FieldForm) top;
                new Thread(new StoreTask(this, form.getFieldText(0), form.getFieldText(1))).start();
            }
        } else if (c == CommandSet.cancelCommand) {
            CommandCanvas.popScreen();
        } else if (c == cmdRemove) {
            MediaItem item = selectedItem();
            if (item != null && item != fastTrack && item != defaultList) {
                openList.removeItem(item);
                if (selectedIndex + topIndex >= openList.children.items.size())
                    moveUp();
            }
        } else if (c == cmdBack) {
            if (!parents.isEmpty()) {
                openList = (Playlist) parents.pop();
                selectedIndex = topIndex = 0;
                if (parents.isEmpty())
                    removeCommand(cmdBack);
            }
        }
        repaint();
    }

    /** A tap on the highlighted row acts as FIRE; a tap on another row highlights it. */
    public final boolean handlePointer(byte event, int x, int y) {
        if (openList.children.items.size() > 0) {
            if (event == 1) {
                if (selectedIndex == y / rowHeight)
                    activateSelected();
                else if (openList.children.items.size() - topIndex > y / rowHeight)
                    selectedIndex = y / rowHeight;
            }
            getCanvas().repaint();
            return true;
        } else return false;
    }

    public final void onScrolled(int percentage) {
        topIndex = (openList.children.items.size() - visibleRows) * percentage / 100;
        repaint();
    }
}
