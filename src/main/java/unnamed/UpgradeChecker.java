/*
 * Runs an upgrade check. It clears the screen stack, pushes an Opening panel, posts a request
 * through ServerClient and then shows a panel chosen by the returned status. The status also sets
 * resumeOnStart, which is saved after every request that returns. The SettingsScreen is the
 * command listener for every panel and owns the closeRequested flag, which keeps a result from
 * showing after a cancel.
 */
package unnamed;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;

final class UpgradeChecker implements Runnable {
	private final SettingsScreen theScreen;

	UpgradeChecker(final SettingsScreen screen) {
		theScreen = screen;
	}
	
	public final void run() {
		CommandCanvas.clearScreens();			

		final MessagePanel opening = new MessagePanel("Opening....",
				theScreen.getWidth() * 5 / 6,
				theScreen.getHeight() * 3 / 6);
		opening.setCommands(CommandSet.cancelCommand, null);
		opening.setCommandListener(theScreen);
		CommandCanvas.pushScreen(opening);
		theScreen.repaint();
		
		Widget result = null;
		
		try {
			final Mp3Player player = Mp3Player.instance;
			final byte status = ServerClient
					.postRequest(player.adManager);
			// A close requested while the request was pending ends the run at once. The flag is
			// cleared so the next check starts fresh.
			if (theScreen.closeRequested) {
				theScreen.closeRequested = false;
				return;
			}
			// Status 1 reports that the app is up to date, 2 offers the new version with the
			// server's detail text and Yes/No commands, and 3 lets the settings screen supply the
			// next widget. Any other status leaves result null, so no new panel appears.
			switch (status) {
			case 1:
				result = new MessagePanel(
						"You already have the newest version",
						theScreen.getWidth() * 4 / 5,
						theScreen.getHeight() / 2);
				result.setCommands(CommandSet.inputCodeCommand, null);
				result.setCommandListener(theScreen);
				EqualizerSettings.resumeOnStart = false;
				break;
				
			case 2:
				result = new MessagePanel(
						"There's a new version available, upgrade now? \n\n"
								+ ServerClient.lastDetail,
						theScreen.getWidth() * 4 / 5,
						theScreen.getHeight() / 2);
				result.setIndex(1280);
				result.setCommands(CommandSet.yesCommand,
						CommandSet.noCommand);
				result.setCommandListener(theScreen);
				EqualizerSettings.resumeOnStart = false;
				break;
				
			case 3:
				result = theScreen.dismissOrFire();
				EqualizerSettings.resumeOnStart = true;
				break;
			default:
				break;
			}
			EqualizerSettings.save();
			Logger.debug("XMX131XMX"
					+ EqualizerSettings.resumeOnStart);

		} catch (final Exception e) {
			// Any exception from the request, from building the panels or from the save ends up
			// here and shows a failure panel instead.
			result = new MessagePanel("Upgrade check failed",
					theScreen.getWidth() * 4 / 5,
					theScreen.getHeight() / 2);
			result.setCommands(CommandSet.inputCodeCommand, null);
			result.setCommandListener(theScreen);
		}
		// The Opening panel is removed only after the outcome is known, so it stays visible for
		// the whole request.
		CommandCanvas.removeScreen(opening);

		if (result != null) {
			CommandCanvas.pushScreen(result);
			theScreen.repaint();
		}
	}
	
}
