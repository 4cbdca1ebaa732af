package unnamed;

/**
 * Fetches a skin from the skin server while the panel shows the progress, then takes the panel
 * away and tells the outcome. A skin found is already applied by Theme.fetchSkin.
 */
final class SkinDownloadTask implements Runnable {
	private final SettingsScreen theScreen;
	private final MessagePanel panel;

	SkinDownloadTask(final SettingsScreen screen, final MessagePanel panel) {
		theScreen = screen;
		this.panel = panel;
	}

	public final void run() {
		final int status = Theme.fetchSkin(panel);
		CommandCanvas.removeScreen(panel);

		if (status == Theme.STATUS_SKIN_FOUND) {
			theScreen.addCommand(theScreen.removeSkinCommand);
		}
		// Cancel has already closed the panel: nothing more is shown
		if (theScreen.closeRequested) {
			theScreen.closeRequested = false;
			theScreen.repaint();
			return;
		}

		final String text;
		if (status == Theme.STATUS_SKIN_FOUND) {
			text = "Skin applied";
		} else if (status == Theme.STATUS_NO_SKIN) {
			text = "No skin available";
		} else if (status == Theme.STATUS_FAILED) {
			text = "Fetching skin failed";
		} else {
			theScreen.repaint();
			return;
		}
		final MessagePanel result = new MessagePanel(text,
				theScreen.getWidth() * 4 / 5,
				theScreen.getHeight() / 2);
		result.setCommands(CommandSet.inputCodeCommand, null);
		result.setCommandListener(theScreen);
		CommandCanvas.pushScreen(result);
		theScreen.repaint();
	}
}
