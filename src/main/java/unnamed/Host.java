package unnamed;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Host extends CanvasItem implements CommandListener {
    private int selectedIndex;
    private Image albumArt;
    private Command aboutCommand;
    private Command cancelCommand;
    private Command minimizeCommand = new Command("Minimize", Command.SCREEN, 0);
    private Command getFullCommand = new Command("Get Full", 1, 0);
    private Command noCommand;
    private Command sleepCommand;
    private Command settingsCommand;
    private Command yesCommand;
    private TextWrapper trackNameLines;
    private int[] scrollOffsets;
    private byte playState;
    private static boolean wideLayout;
    private int pressedIndex;
    public static int itemHeight;
    private static int margin;
    public static int textWidth;
    public static int artMaxHeight;
    private static int controlsX;
    public static int progressWidth;
    private static int textX;
    private static int screenWidth;
    private int volumeBarX;
    private int volumeBarY;
    private int volumeBarWidth;
    private boolean draggingVolume;

    public Host(final TabbedScreen tabbedScreen) {
        super(tabbedScreen, "Player");
        this.selectedIndex = 0;
        this.yesCommand = new Command("Yes", Command.SCREEN, 0);
        this.noCommand = new Command("No", Command.BACK, 0);
        this.cancelCommand = new Command("Cancel", Command.CANCEL, 0);
        this.sleepCommand = new Command("Sleep", Command.SCREEN, 0);
        this.settingsCommand = new Command("Settings", Command.SCREEN, 0);
        this.aboutCommand = new Command("About", Command.SCREEN, 0);
        new Command("View Art", Command.SCREEN, 0);
        this.playState = 1;
        this.volumeBarY = 0;
        this.volumeBarWidth = 0;
        this.draggingVolume = false;
        Host.screenWidth = CanvasItem.getScreenWidth();
        Logger.debug("XMX95XMX");
        this.pressedIndex = -1;
        Host.margin = CanvasItem.getScreenWidth() / 24;
        Host.itemHeight = Theme.buttonSprite.getHeight();
        Host.controlsX = CanvasItem.getScreenWidth() / 12;
        if (4 * (Host.itemHeight + 5) + 10 + 50 > CanvasItem.getScreenHeight()) {
            Logger.debug("XMX96XMX");
            Host.progressWidth = CanvasItem.getScreenWidth() - (Host.margin + Theme.buttonSprite.getWidth()) - Host.controlsX;
            Host.controlsX = Host.margin + Theme.buttonSprite.getWidth() + Host.controlsX / 2;
            Host.wideLayout = false;
        }
        else {
            Host.progressWidth = CanvasItem.getScreenWidth() - (Host.controlsX << 1);
            Host.wideLayout = true;
        }
        this.volumeBarX = Host.controlsX + 10;
        super.addCommand(CommandSet.exitCommand);
        super.addCommand(this.settingsCommand);
        super.addCommand(this.sleepCommand);
        super.addCommand(CommandSet.helpCommand);
        super.addCommand(this.aboutCommand);
        if (GraphicsUtil.isSonyPlatform) {
            super.addCommand(this.minimizeCommand);
        }
        super.setCommandListener(this);
        updateLayout();
    }
    
    public static void updateLayout() {
        Host.textX = (Host.margin << 1) + Theme.buttonSprite.getWidth();
        Host.textWidth = Host.screenWidth - Host.textX - 3;
    }
    
    public final void setTrackName(final String trackName) {
        this.trackNameLines = new TextWrapper(trackName, TabbedScreen.smallFont, 1000000000);
        this.scrollOffsets = new int[this.trackNameLines.lines.length];
    }
    
    public final void setArtwork(final Image image) {
        this.albumArt = image;
    }
    
    public final void setState(final byte playState) {
        this.playState = playState;
        Logger.debug(new StringBuffer().append("XMX97XMX").append(this.getStatusText()).toString());
    }
    
    protected final void paintContent(final Graphics graphics) {
        graphics.setColor(Theme.fillColor);
        graphics.fillRect(0, 0, CanvasItem.getScreenWidth(), CanvasItem.getScreenHeight());
        paintButtons(graphics);
        if (this.volumeBarY == 0) {
            if (!Host.wideLayout) {
                this.volumeBarY = CanvasItem.getScreenHeight() - 38;
                this.volumeBarWidth = CanvasItem.getScreenWidth() * 5 / 6 - this.volumeBarX;
            }
            else {
                this.volumeBarY = CanvasItem.getScreenHeight() - 60;
                this.volumeBarWidth = CanvasItem.getScreenWidth() / 2 - this.volumeBarX;
            }
            Host.artMaxHeight = this.volumeBarY - Host.textX;
        }
        GraphicsUtil.drawVolumeBar(graphics, this.volumeBarX, this.volumeBarY, this.volumeBarWidth, this.selectedIndex == 4);
        final int n = Host.wideLayout ? 20 : 8;
        if (this.albumArt != null) {
            graphics.drawImage(this.albumArt, Host.textX, n, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setColor(Theme.itemTextColor);
        if (this.trackNameLines != null && (this.playState != 2 || System.currentTimeMillis() % 2000L > 700L)) {
            final int n2 = graphics.getFont().getHeight() + 2;
            final int clipHeight = graphics.getClipHeight();
            final int clipWidth = graphics.getClipWidth();
            final int clipX = graphics.getClipX();
            final int clipY = graphics.getClipY();
            for (int i = 0; i < this.trackNameLines.lines.length + 1; ++i) {
                final int n4 = i - 1;
                String s;
                int n5;
                if (i == 0) {
                    s = this.getStatusText();
                    n5 = Host.textX;
                }
                else {
                    if (graphics.getFont().stringWidth(this.trackNameLines.lines[n4]) > graphics.getClipWidth()) {
                        if (graphics.getFont().stringWidth(this.trackNameLines.lines[n4]) > this.scrollOffsets[n4]) {
                            this.scrollOffsets[n4] += 3;
                        }
                        else {
                            this.scrollOffsets[n4] = 0;
                        }
                        s = new StringBuffer().append(this.trackNameLines.lines[n4]).append(" ").append(this.trackNameLines.lines[n4]).toString();
                        n5 = Host.textX - this.scrollOffsets[n4];
                    }
                    else {
                        s = this.trackNameLines.lines[n4];
                        n5 = Host.textX;
                    }
                }
                if (this.albumArt != null) {
                    graphics.setClip(Host.textX, n + n2 * i, graphics.getFont().stringWidth(s), n2);
                    for (int n6 = 0; n6 < graphics.getClipWidth(); n6 += Theme.darkShadeImage.getWidth()) {
                        graphics.drawImage(Theme.darkShadeImage, Host.textX + n6, n + n2 * i, Graphics.TOP | Graphics.LEFT);
                    }
                }
                graphics.setClip(Host.textX, n, Host.textWidth, CanvasItem.getScreenHeight() * 15 / 16 - 15);
                graphics.drawString(s, n5, n + n2 * i, Graphics.TOP | Graphics.LEFT);
            }
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            graphics.drawString(Mp3Player.playback.getPositionText(), Host.controlsX, CanvasItem.getScreenHeight() * 15 / 16 - 15, Graphics.BOTTOM | Graphics.LEFT);
            if (Host.wideLayout) {
                graphics.drawString(Mp3Player.playback.getRemainingText(), CanvasItem.getScreenWidth() - Host.controlsX, CanvasItem.getScreenHeight() * 15 / 16 - 15, Graphics.BOTTOM | Graphics.RIGHT);
            }
            else {
                graphics.drawString(Mp3Player.playback.getRemainingText(), CanvasItem.getScreenWidth() - Host.margin, CanvasItem.getScreenHeight() * 15 / 16 - 15, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
        final Image progressImage = Mp3Player.playback.getProgressImage();
        graphics.drawImage(progressImage, Host.controlsX, CanvasItem.getScreenHeight() * 15 / 16, Graphics.BOTTOM | Graphics.LEFT);
        if (this.selectedIndex == 5) {
            graphics.setColor(Theme.focusColor);
            graphics.drawRect(Host.controlsX - 1, CanvasItem.getScreenHeight() * 15 / 16 - progressImage.getHeight(), progressImage.getWidth() + 1, progressImage.getHeight());
        }
    }
    
    private void paintButtons(final Graphics graphics) {
        graphics.setColor(Theme.focusColor);
        Theme.buttonSprite.setFrame(0);
        for (int i = 0; i < 4; ++i) {
            Theme.buttonSprite.setRefPixelPosition(Host.margin, i * (Host.itemHeight + 5) + 10);
            if (i == this.selectedIndex) {
                graphics.drawRect(Host.margin - 1, Theme.buttonSprite.getY() - 1, Theme.buttonSprite.getWidth() + 2, Theme.buttonSprite.getHeight() + 2);
            }
            boolean b = false;
            if (i == 1 && this.playState != (byte)1 && this.playState != (byte)2) {
                Theme.buttonSprite.setFrame(8);
                b = true;
            }
            if (i == this.pressedIndex) {
                Theme.buttonSprite.nextFrame();
                Theme.buttonSprite.paint(graphics);
                Theme.buttonSprite.nextFrame();
            }
            else {
                Theme.buttonSprite.paint(graphics);
                Theme.buttonSprite.nextFrame();
                Theme.buttonSprite.nextFrame();
            }
            if (b) {
                Theme.buttonSprite.setFrame(4);
            }
        }
    }
    
    public final int getContentHeight() {
        return CanvasItem.getScreenHeight();
    }
    
    public final int getScrollPosition() {
        return 0;
    }
    
    protected final int onKeyPressed(final int n) {
        switch (this.getCanvas().getGameAction(n)) {
            case Canvas.UP: {
                if (this.selectedIndex > 0) {
                    --this.selectedIndex;
                    break;
                }
                break;
            }
            case Canvas.DOWN: {
                if (this.selectedIndex < 5) {
                    ++this.selectedIndex;
                    break;
                }
                break;
            }
            case Canvas.FIRE: {
                this.pressedIndex = this.selectedIndex;
                break;
            }
        }
        if (this.selectedIndex == 4) {
            if (this.getCanvas().getGameAction(n) == Canvas.RIGHT) {
                Mp3Player.playback.volumeUp();
            }
            else if (this.getCanvas().getGameAction(n) == Canvas.LEFT) {
                Mp3Player.playback.volumeDown();
            }
            return 0;
        }
        if (this.selectedIndex == 5) {
            if (this.playState == 0) {
                if (this.getCanvas().getGameAction(n) == Canvas.RIGHT) {
                    Mp3Player.playback.volumeUp();
                }
                else if (this.getCanvas().getGameAction(n) == Canvas.LEFT) {
                    Mp3Player.playback.volumeDown();
                }
            }
            return 0;
        }
        return -1;
    }
    
    protected final int onKeyReleased() {
        try {
            if (this.selectedIndex == this.pressedIndex) {
                switch (this.selectedIndex) {
                    case 0: {
                        new Thread(new PlayerRunner(this)).start();
                        if (this.getCanvas() instanceof MainScreen) {
                            ((MainScreen)this.getCanvas()).startRepaintTimer();
                            break;
                        }
                        break;
                    }
                    case 1: {
                        if (this.playState == 0) {
                            Mp3Player.playback.pause();
                        }
                        else if (this.playState == 2) {
                            Mp3Player.playback.resume();
                        }
                        else {
                            new Thread(new PlaybackTask(this)).start();
                        }
                        if (this.getCanvas() instanceof MainScreen) {
                            ((MainScreen)this.getCanvas()).startRepaintTimer();
                            break;
                        }
                        break;
                    }
                    case 2: {
                        Mp3Player.playback.stop();
                        if (this.getCanvas() instanceof MainScreen) {
                            final MainScreen mainScreen;
                            if ((mainScreen = (MainScreen)this.getCanvas()).repaintTimer != null) {
                                mainScreen.repaintTimer.cancel();
                                mainScreen.repaintTimer = null;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                    case 3: {
                        new Thread(new PrevTrackTask(this)).start();
                        if (this.getCanvas() instanceof MainScreen) {
                            ((MainScreen)this.getCanvas()).startRepaintTimer();
                            break;
                        }
                        break;
                    }
                }
            }
        }
        catch (Exception ex) {
            Logger.error(new StringBuffer().append("XMX98XMX").append(ex.getClass().getName()).append("XMX99XMX").append(ex.getMessage()).toString());
        }
        this.pressedIndex = -1;
        return -1;
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == CommandSet.exitCommand) {
            final MessagePanel messagePanel;
            (messagePanel = new MessagePanel("Sure you want to exit?", CanvasItem.getScreenWidth() * 5 / 6, CanvasItem.getScreenHeight() * 3 / 6)).setCommands(this.yesCommand, this.noCommand);
            messagePanel.setCommandListener(this);
            CommandCanvas.pushScreen(messagePanel);
        }
        else if (command == this.noCommand) {
            CommandCanvas.popScreen();
            this.onShow();
        }
        else if (command == this.yesCommand) {
            Mp3Player.instance.shutdown();
        }
        else if (command == CommandSet.helpCommand) {
            final HelpScreen helpScreen = new HelpScreen();
            Mp3Player.display.setCurrent(helpScreen);
        }
        else if (command == this.aboutCommand) {
            final AboutScreen aboutScreen;
            (aboutScreen = new AboutScreen(CanvasItem.getScreenWidth() * 5 / 6, CanvasItem.getScreenHeight() * 3 / 6)).setCommands(this.getFullCommand, CommandSet.backCommand);
            aboutScreen.setCommandListener(this);
            CommandCanvas.pushScreen(aboutScreen);
        }
        else if (command == this.getFullCommand) {
            final MessagePanel messagePanel;
            (messagePanel = new MessagePanel("Go to www.fullversion.example to get your full version", CanvasItem.getScreenWidth() * 5 / 6, CanvasItem.getScreenHeight() * 3 / 6)).setCommands(null, CommandSet.backCommand);
            messagePanel.setCommandListener(this);
            CommandCanvas.pushScreen(messagePanel);
        }
        else if (command == this.settingsCommand) {
            final SettingsScreen settingsScreen = new SettingsScreen();
            Mp3Player.display.setCurrent(settingsScreen);
        }
        else if (command == this.sleepCommand) {
            final SleepTimerScreen sleepTimerScreen;
            (sleepTimerScreen = new SleepTimerScreen(CanvasItem.getScreenWidth() * 5 / 6, CanvasItem.getScreenHeight() * 3 / 6)).setCommands(CommandSet.okCommand, this.cancelCommand);
            sleepTimerScreen.setCommandListener(this);
            CommandCanvas.pushScreen(sleepTimerScreen);
        }
        else if (command == this.cancelCommand) {
            CommandCanvas.popScreen();
            this.onShow();
        }
        else if (command == this.minimizeCommand) {
            Mp3Player.display.setCurrent(null);
        }
        else if (command == CommandSet.okCommand) {
            if (CommandCanvas.hasScreens()) {
                if (CommandCanvas.peekScreen() instanceof SleepTimerScreen) {
                    CommandCanvas.popScreen();
                    final MessagePanel messagePanel2;
                    (messagePanel2 = new MessagePanel("Available in full version, go to www.fullversion.example to get yourself a copy.", CanvasItem.getScreenWidth() * 5 / 6, CanvasItem.getScreenHeight() * 3 / 6)).setCommands(CommandSet.okCommand, null);
                    messagePanel2.setCommandListener(this);
                    CommandCanvas.pushScreen(messagePanel2);
                }
                else {
                    CommandCanvas.popScreen();
                }
            }
            this.onShow();
        }
        else if (command == CommandSet.backCommand) {
            CommandCanvas.popScreen();
            this.onShow();
        }
    }
    
    public final void onHide() {
        if (Mp3Player.playback != null) {
            Mp3Player.playback.setVideoVisible(false);
        }
    }
    
    public final void onShow() {
        if (Mp3Player.playback != null) {
            Mp3Player.playback.setVideoVisible(true);
        }
    }
    
    private String getStatusText() {
        String s = "";
        switch (this.playState) {
            case 0: {
                s = "Playing";
                break;
            }
            case 3: {
                s = "Buffering";
                break;
            }
            case 4: {
                s = "Opening";
                break;
            }
        }
        return s;
    }
    
    public final boolean handlePointer(final byte b, final int n, final int n2) {
        if (b == 1) {
            if (n > Host.margin && n < Host.margin + Theme.buttonSprite.getWidth() && n2 < 4 * (Host.itemHeight + 5) + 10) {
                for (int i = 0; i < 4; ++i) {
                    final int n3 = i * (Host.itemHeight + 5) + 10;
                    if (n2 >= n3 && n2 <= n3 + Theme.buttonSprite.getHeight()) {
                        this.pressedIndex = i;
                        this.selectedIndex = i;
                        this.getCanvas().repaint();
                        return true;
                    }
                }
            }
            else if (n2 > this.volumeBarY && n2 < this.volumeBarY + 10 && n > this.volumeBarX && n < this.volumeBarX + this.volumeBarWidth) {
                EqualizerSettings.volume = (n - this.volumeBarX) * 100 / this.volumeBarWidth;
                Mp3Player.playback.applyVolume();
                this.getCanvas().repaint();
                return true;
            }
        }
        else if (b == 2) {
            if (this.draggingVolume) {
                this.draggingVolume = false;
                Mp3Player.playback.applyVolume();
                this.getCanvas().repaint();
            }
            if (n > Host.margin && n < Host.margin + Theme.buttonSprite.getWidth()) {
                for (int j = 0; j < 4; ++j) {
                    final int n4 = j * (Host.itemHeight + 5) + 10;
                    if (n2 >= n4 && n2 <= n4 + Theme.buttonSprite.getHeight() && this.selectedIndex == j) {
                        this.onKeyReleased();
                        this.pressedIndex = -1;
                        this.getCanvas().repaint();
                        return true;
                    }
                }
            }
        }
        else if (b == 4 && n2 > this.volumeBarY && n2 < this.volumeBarY + 10 && n > this.volumeBarX && n < this.volumeBarX + this.volumeBarWidth) {
            EqualizerSettings.volume = (n - this.volumeBarX) * 100 / this.volumeBarWidth;
            this.getCanvas().repaintRegion(this.volumeBarX - 5, super.toCanvasY(this.volumeBarY) - 5, this.volumeBarWidth + 10, 10);
            this.draggingVolume = true;
            return true;
        }
        return false;
    }
    
    static {
        Host.wideLayout = false;
        Host.textWidth = 0;
        Host.artMaxHeight = 0;
        Host.screenWidth = 128;
    }
}
