package unnamed;

final class AddFileTask
    implements Runnable
{

    AddFileTask(AppStrings owner, String s, Widget screen)
    {
        mp3player = owner;
        fileName = s;
        callback = screen;
    }

    public final void run()
    {
        if(AppStrings.addFileToList(mp3player, fileName, mp3player.navigator.nextItem(false)) && EqualizerSettings.isNotHidden(1))
        {
            Playlist playlist;
            Widget message;
            (message = new MessagePanel((new StringBuffer()).append("Added 1 file to ").append((playlist = mp3player.navigator.nextItem(false)).name).toString(), (CanvasItem.getScreenWidth() * 5) / 6, (CanvasItem.getScreenHeight() * 3) / 6, true, "Do w/o confirmation")).setCommands(CommandSet.okCommand, null);
            message.setCommandListener(mp3player);
            message.setIndex(1);
            CommandCanvas.pushScreen(message);
            ((CanvasItem) (mp3player)).repaint();
        }
        CommandCanvas.removeScreen(callback);
        ((CanvasItem) (mp3player)).repaint();
    }

    private final AppStrings mp3player;
    private final String fileName;
    private final Widget callback;
}
