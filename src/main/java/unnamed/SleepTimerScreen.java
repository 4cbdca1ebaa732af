/*
 * Sleep-timer widget where LEFT and RIGHT change a play duration in 5-minute steps and FIRE
 * toggles a shutdown checkbox. Key and pointer input update lastAction, playMinutes and
 * shutdownOn, and paint reads them. The arrow matching lastAction is drawn in the fill color and
 * the other stays dim.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SleepTimerScreen extends Widget
{
	/**
	 * Game action currently held; 0 or -1 leaves both arrows dim.
	 */
	private int		lastAction	= 0;

	private int		playMinutes	= 0;

	private boolean	shutdownOn	= false;

	private Font	timeFont;
	private Font	labelFont;

	public SleepTimerScreen(int width, int height)
	{
		super("Sleep Timer", width, height);
		this.labelFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.timeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		// The tab image is two thirds of the widget width and three pixels taller than a label
		// line.
		super.setImage(new TabPainter().drawTab(
				Image.createImage((width << 1) / 3, this.labelFont.getHeight() + 3), Theme.fillColor));
	}

	public void handleKey(int keyCode, int action)
	{
		this.lastAction = action;
		// Decreases only while above zero, so from a multiple of 5 it stops at 0. The rounding
		// snaps any other value down to a multiple of 5, e.g. 7 becomes 2 then 0.
		if (lastAction == Canvas.LEFT && playMinutes > 0)
		{
			this.playMinutes -= 5;
			if (playMinutes % 5 != 0) playMinutes = (playMinutes / 5) * 5;
		}

		if (lastAction == Canvas.RIGHT)
		{
			// Likewise 7 becomes 12, then 10.
			this.playMinutes += 5;
			if (playMinutes % 5 != 0) playMinutes = (playMinutes / 5) * 5;
		}

		if (lastAction == Canvas.FIRE)
		{
			shutdownOn = !shutdownOn;
		}
	}

	public void onKeyReleased()
	{
		// Clearing the action lets the pressed arrow return to dim on the next paint.
		this.lastAction = 0;
	}

	protected void paint(Graphics g)
	{
		g.setColor(CommandCanvas.BLACK);
		g.setFont(this.labelFont);
		g.drawString("Shutdown", getInnerWidth() / 10 + Theme.checkedIcon.getWidth() + 3, getInnerHeight() - 2,
				Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("Play for:", getInnerWidth() / 10, getInnerHeight() / 10, Graphics.TOP | Graphics.LEFT);

		g.setColor(Theme.fillColor);
		// Outer triangles in the fill color are a few pixels larger than the arrows drawn over
		// them, leaving a border around each arrow.
		g.fillTriangle(getInnerWidth() / 10 - 3, getInnerHeight() / 2, getInnerWidth() / 7 + 2, (getInnerHeight() << 1) / 5
				- 2, getInnerWidth() / 7 + 2, getInnerHeight() * 3 / 5 + 2);
		g.fillTriangle(getInnerWidth() - getInnerWidth() / 10 + 3, getInnerHeight() / 2, getInnerWidth()
				- getInnerWidth() / 7 - 2, (getInnerHeight() << 1) / 5 - 2, getInnerWidth() - getInnerWidth()
				/ 7 - 2, getInnerHeight() * 3 / 5 + 2);

		if (lastAction != Canvas.LEFT) g.setColor(Theme.dimColor);
		else g.setColor(Theme.fillColor);
		g.fillTriangle(getInnerWidth() / 10, getInnerHeight() / 2, getInnerWidth() / 7, (getInnerHeight() << 1) / 5 + 2,
				getInnerWidth() / 7, getInnerHeight() * 3 / 5 - 2);
		if (lastAction != Canvas.RIGHT) g.setColor(Theme.dimColor);
		else g.setColor(Theme.fillColor);
		g.fillTriangle(getInnerWidth() - getInnerWidth() / 10, getInnerHeight() / 2, getInnerWidth()
				- getInnerWidth() / 7, (getInnerHeight() << 1) / 5 + 2, getInnerWidth() - getInnerWidth() / 7,
				getInnerHeight() * 3 / 5 - 2);

		g.setFont(this.timeFont);
		g.setColor(Theme.dimColor);
		// Shown as hours, zero-padded minutes and ":00", e.g. 65 minutes gives "1:05:00".
		g.drawString((playMinutes / 60) + ":"
				+ ((playMinutes % 60 < 10) ? "0" + playMinutes % 60 : "" + playMinutes % 60) + ":00", getInnerWidth()
				/ 2, (getInnerHeight() - this.timeFont.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);

		if (shutdownOn) g.drawImage(Theme.checkedIcon, getInnerWidth() / 10, getInnerHeight() - 2, Graphics.BOTTOM | Graphics.LEFT);
		else g.drawImage(Theme.uncheckedIcon, getInnerWidth() / 10, getInnerHeight() - 2, Graphics.BOTTOM | Graphics.LEFT);
	}

	public boolean onPointer(byte eventType, int x, int y)
	{
		// Event type 4 is never handled here.
		if (eventType == 4)
		{
			return false;
		}
		else
		{
			// Hit areas are the bounding boxes of the inner arrows: between 1/10 and 1/7 of the
			// width on each side, and from 2/5 to 3/5 of the height.
			if (y > (getInnerHeight() << 1) / 5 + 2 && y < getInnerHeight() * 3 / 5 - 2)
			{
				if (x > getInnerWidth() / 10 && getInnerWidth() / 7 > x)
				{
					// Type 1 steps the duration as the matching key would; type 2 clears the
					// highlight as a key release does.
					if (eventType == 1)
					{
						handleKey(CommandCanvas.KEY_NUM4, Canvas.LEFT);
						return true;
					}
					else if (eventType == 2)
					{
						lastAction = 0;
						return true;
					}
				}
				else if (x > getInnerWidth() - getInnerWidth() / 7 && x < getInnerWidth() - getInnerWidth() / 10)
				{
					if (eventType == 1)
					{
						handleKey(CommandCanvas.KEY_NUM6, Canvas.RIGHT);
						return true;
					}
					else if (eventType == 2)
					{
						lastAction = 0;
						return true;
					}
				}
			}
			else if (y < getInnerHeight() - 2 && y > getInnerHeight() - 2 - Theme.checkedIcon.getHeight())
			{
				// -1 matches neither arrow, so both stay dim while the pointer is on the checkbox
				// row; only type 1 toggles the checkbox.
				lastAction = -1;
				if (eventType == 1)
				{
					shutdownOn = !shutdownOn;
					return true;
				}
			}
			else
			{
				lastAction = -1;
			}
		}
		return false;
	}
}
