package unnamed;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

/** Shows an "Opening...." panel and starts playing the given item. */
final class OpenStreamTask implements Runnable
{
    private final MediaItem track;
    private final PlaylistScreen screen;
    OpenStreamTask(PlaylistScreen screen, MediaItem track)
    {
        super();
        this.screen = screen;
        this.track = track;
    }
    public final void run()
    {
        Widget panel = new MessagePanel("Opening....", CanvasItem.getScreenWidth() * 5 / 6, CanvasItem.getScreenHeight() * 3 / 6);
        panel.setCommands(CommandSet.hideCommand, null);
        panel.setData(Mp3Player.instance);
        CommandCanvas.pushScreen(panel);
        screen.getCanvas().repaint();
        
        panel.setIndex(0);
        Mp3Player.playback.play(track);
        // only this panel goes: a track that starts later leaves the panels on the screen alone
        CommandCanvas.removeScreen(panel);
        Displayable shown = Mp3Player.display.getCurrent();
        if (shown instanceof Canvas) {
            ((Canvas) shown).repaint();
        }
    }
}
