package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public abstract class CanvasItem
{
	String		title;
	private TabbedScreen	canvas;
	Vector				commands;
	CommandListener		commandListener;

	public static int	scrollbarColor	= 0;

	private static int	spareCounter	= 0;

	/**
	 * A smart piece of rendering to be used in a TabbedScreen.
	 */
	public CanvasItem(TabbedScreen canvas, String title)
	{
		this.title = title;
		this.canvas = canvas;
		commands = new Vector();
	}

	protected abstract void paintContent(Graphics g);

	protected final void paintScrollbar(Graphics g)
	{
		paintContent(g); // Draw content. This content can be drawn in other places, unlike if the content was drawn in this
							// method.
		if (TabbedScreen.contentHeight < getContentHeight())
		{
			int offset = getScrollPosition();
			int screenHeight = TabbedScreen.contentHeight;
			int totalHeight = getContentHeight();
			int origColor = g.getColor();
			g.setColor(0);
			g.drawLine(TabbedScreen.width - 4, 0, TabbedScreen.width - 4, TabbedScreen.contentHeight);
			if (totalHeight < screenHeight)
			{
				totalHeight = screenHeight;
			}
			int barHeight = TabbedScreen.contentHeight * screenHeight / totalHeight;
			if (barHeight < 10)
			{
				barHeight = 10;
			}
			int barY = TabbedScreen.contentHeight * offset / totalHeight;
			g.setColor(scrollbarColor);
			// Seven vertical lines with tapered ends, each one shaded differently
			for (int i = 0; i < 7; i++)
			{
				g.drawLine(TabbedScreen.width - 7 + i, barY + Math.abs(i - 3), TabbedScreen.width - 7 + i, barY
						+ barHeight - Math.abs(i - 3));
				g.setColor(ColorShade.lighten(g.getColor(), 6));
			}
			g.setColor(origColor);
		}
	}

	protected int onKeyPressed(int keyCode)
	{
		return -1;
	}

	protected int onKeyReleased()
	{
		return -1;
	}

	public static int getScreenWidth()
	{
		return TabbedScreen.width;
	}

	public static int getScreenHeight()
	{
		return TabbedScreen.contentHeight;
	}

	protected void onShow()
	{
	}

	protected void onHide()
	{
	}

	public final TabbedScreen getCanvas()
	{
		return this.canvas;
	}

	public final void repaint()
	{
		canvas.repaint();
	}

	public final void repaintRegion(int x, int y, int w, int h)
	{
		canvas.repaint(0, this.canvas.toContentY(y), w, h);
	}

	public final void addCommand(Command c)
	{
		if (!this.commands.contains(c))
		{
			commands.addElement(c);
		}
		if (canvas.isCurrentTab(this))
		{
			canvas.addCommand(c);
		}
	}

	public final void removeCommand(Command c)
	{
		commands.removeElement(c);
		if (canvas.isCurrentTab(this))
		{
			canvas.removeCommand(c);
		}
	}

	public final void setCommandListener(CommandListener l)
	{
		commandListener = l;
	}

	/**
	 * Returns the vertical size of all the content. Should be at least as high as the actual content displayed.
	 */
	public abstract int getContentHeight();

	/**
	 * Returns the current vertical scroll position of the content.
	 */
	public abstract int getScrollPosition();

	public abstract boolean handlePointer(byte eventType, int x, int y);

	/**
	 * Return the Y coordinate of som content in the item.
	 */
	public final int toCanvasY(int y)
	{
		return canvas.toContentY(y);
	}

	public void onScrolled(int percentage)
	{
	}

	public final boolean handlePointerWithScrollbar(byte eventType, int x, int y, int startX, int startY)
	{
		if (eventType != 2 && getContentHeight() > TabbedScreen.contentHeight)
		{
			if (x > TabbedScreen.width - 10)
			{
				int percentage = y * 100 / TabbedScreen.contentHeight;
				onScrolled(percentage);
				return true;
			}
		}
		return handlePointer(eventType, x, y);
	}
}
