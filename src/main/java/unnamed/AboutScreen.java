/*
 * Shows a fixed block of credits text, including the app version read from the MIDlet properties,
 * inside a bordered widget with a tab image. The text is wrapped once at construction and scrolled
 * one line at a time with the up and down keys.
 */
package unnamed;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AboutScreen extends Widget {

    private TextWrapper textWrapper;
    private int linesPerPage = 0;
	/**
	 * Index of the first wrapped line drawn at the top of the inner area; never below 0, and it
	 * only grows while lines remain below the visible page.
	 */
	private int scrollOffset = 0;

	public AboutScreen(int width, int height) {
		super("About", width, height);
		super.setImage(new TabPainter().drawTab(
				Image.createImage(width / 2,
						Fonts.plainFont.getHeight() + 3),
				Theme.fillColor));
		final StringBuffer y2 = new StringBuffer();
		y2.append("GlassPlayer Demo\n");
		y2.append("(" + Mp3Player.instance.getAppProperty("MIDlet-Version") + ")\n");
		y2.append("\n");
		y2.append("(c)Copyright:\n");
		y2.append("Alex Doe\n");
		y2.append("Graphics:\n");
		y2.append("Sam Carter\n");
		y2.append(" \n");
		y2.append("Sample Studio\n2007-2008\n");
		y2.append("www.samplestudio.example");

		// The wrap width leaves 20 pixels of margin from the full widget width.
		this.textWrapper = new TextWrapper(y2.toString(),
				Fonts.plainFont, width - 20);
		this.linesPerPage = this.getInnerHeight()
				/ Fonts.plainFont.getHeight();
	}

 	public final void paint(final Graphics g) {

		g.setColor(Theme.textColor);
		g.setFont(Fonts.plainFont);
		for (int i = scrollOffset; i < textWrapper.lines.length; ++i)
 			g.drawString(this.textWrapper.lines[i], 3,
 					(i - this.scrollOffset) * TabbedScreen.smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

	public final void handleKey(int keyCode, int action) {
		// Example: with 12 wrapped lines and 8 per page, DOWN raises the offset up to 4 and then
		// stops, leaving the last line at the bottom of the page.
		if (action == Canvas.DOWN && this.textWrapper.lines.length > this.scrollOffset
				+ this.linesPerPage) {
			this.scrollOffset++;
		} else if (action == Canvas.UP && this.scrollOffset > 0) {
			this.scrollOffset--;
		}

	}

	/**
	 * Pointer input is not used here, so every event is reported as unhandled.
	 */
	public final boolean onPointer(byte a, int x, int y) {
		return false;
	}
 }
