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
        if(AppStrings.addFile(mp3player, fileName, mp3player.playlistManager.nextItem(false)) && EqualizerSettings.isEnabled(1))
        {
            Playlist playlist;
            Widget message;
            (message = new MessagePanel((new StringBuffer()).append("Added 1 file to ").append((playlist = mp3player.playlistManager.nextItem(false)).name).toString(), (AppStrings.widthOf(mp3player) * 5) / 6, (AppStrings.heightOf(mp3player) * 3) / 6, true, "Do w/o confirmation")).setCommands(CommandSet.okCommand, null);
            message.setCommandListener(mp3player);
            message.setIndex(1);
            CommandCanvas.pushScreen(message);
            ((CanvasScreen) (mp3player)).repaint2();
        }
        CommandCanvas.removeScreen(callback);
        ((CanvasScreen) (mp3player)).repaint2();
    }

    private final AppStrings mp3player;
    private final String fileName;
    private final Widget callback;
}
