/*
 * Adds one file to the target playlist, shows a confirmation message panel when allowed, and then
 * removes the panel that was shown while adding.
 */
package unnamed;

final class AddFileTask
    implements Runnable
{

    AddFileTask(AppStrings owner, String s, Widget screen)
    {
        browser = owner;
        fileName = s;
        addingPanel = screen;
    }

    public final void run()
    {
        // The confirmation appears only when the add succeeds and setting 1 is not hidden; its OK
        // command is sent to the browser as command listener.
        if(AppStrings.addFileToList(browser, fileName, browser.playlists.getTargetList(false)) && EqualizerSettings.isNotHidden(1))
        {
            Widget message;
            (message = new MessagePanel((new StringBuffer()).append("Added 1 file to ").append(browser.playlists.getTargetList(false).name).toString(), (CanvasItem.getScreenWidth() * 5) / 6, (CanvasItem.getScreenHeight() * 3) / 6, true, "Do w/o confirmation")).setCommands(CommandSet.okCommand, null);
            message.setCommandListener(browser);
            message.setIndex(1);
            CommandCanvas.pushScreen(message);
            browser.repaint();
        }
        CommandCanvas.removeScreen(addingPanel);
        browser.repaint();
    }

    private final AppStrings browser;
    private final String fileName;
    private final Widget addingPanel;
}
