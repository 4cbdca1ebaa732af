/*
 * Runs as a timer task and shows a help panel for the option currently selected on the settings
 * screen, unless another panel is already on the CommandCanvas stack.
 */
package unnamed;

import java.util.TimerTask;

final class StartupTask extends TimerTask
{
    private final SettingsScreen screen;
    
    StartupTask(final SettingsScreen screen) {
        this.screen = screen;
    }
    
    public final void run() {
        final SettingsScreen settingsScreen = this.screen;
        if (CommandCanvas.peekScreen() == null) {
            final MessagePanel messagePanel;
            (messagePanel = new MessagePanel("Help", settingsScreen.optionDescriptions[settingsScreen.selectedIndex], (settingsScreen.getWidth() << 2) / 5, settingsScreen.getHeight() / 2, false, null)).setCommands(CommandSet.inputCodeCommand, null);
            messagePanel.setCommandListener(settingsScreen);
            CommandCanvas.pushScreen(messagePanel);
            settingsScreen.repaint();
        }
    }
}
