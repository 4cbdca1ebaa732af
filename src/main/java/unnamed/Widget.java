/*
 * Base for bordered panels drawn centered on a canvas. draw paints an optional tab image and title
 * above the frame, a shaded border and a filled inner area. It then hands subclasses a graphics
 * context translated and clipped to that inner area. pointerEvent maps screen coordinates into the
 * same inner coordinates using the horizontal offset stored by the last draw. The left and right
 * commands and the listener are held for the container that shows the widget.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Widget {
	/**
	 * Colors are packed RGB ints as taken by Graphics.setColor. Both are static, so changing one
	 * affects every widget.
	 */
	public static int borderColor = 10066329;
	public static int backgroundColor = 16777215;
	public int width;
	public int height;
	private Image image = null;
	private Image extraImage = null;
	private String title;
	/**
	 * Border thickness in pixels, shared by all widgets; both the inner sizes and the pointer
	 * mapping depend on it.
	 */
	public static int borderSize = 7;
	Command leftCommand;
	Command rightCommand;
	CommandListener commandListener;
	private int index;
	private Object data;
	/**
	 * Horizontal frame position set by draw and read by pointerEvent, so pointer coordinates are
	 * relative to the last drawn position.
	 */
	private int offsetX;

	public Widget(final String title, final int width, final int height) {
		this.title = title;
		this.width = width;
		this.height = height;
	}

	public final void setImage(final Image image) {
		this.image = image;
	}

	protected void setSize(final int width, final int height) {
		this.width = width;
		this.height = height;
	}

	protected abstract void paint(Graphics g);

	public final int getInnerWidth() {
		// Example: a width of 100 with a border of 7 gives 100 - 14 + 1 = 87 pixels.
		return width - 2 * borderSize + 1;
	}

	public final int getInnerHeight() {
		return height - 2 * borderSize + 1;
	}

	public final void setIndex(final int index) {
		this.index = index;
	}

	public final int getIndex() {
		return index;
	}

	public final void setData(final Object data) {
		this.data = data;
	}

	public final Object getData() {
		return data;
	}

	public final void draw(final Graphics g) {
		// no size given: derive it from the clip area
		if (width == 0 || height == 0) {
			// Example: a 240 by 320 clip gives a width of 210 and a height of 180.
			width = g.getClipWidth() - 30;
			height = g.getClipHeight() / 2 + 20;
		}
		// Centers the frame; with the sizes above, (240 - 210) / 2 = 15.
		offsetX = (g.getClipWidth() - width) / 2;
		if (image != null) {
			// Bottom anchoring at y 0 puts the tab image and title above the frame, so they show
			// only if the caller leaves room there.
			g.drawImage(image, offsetX, 0, Graphics.LEFT | Graphics.BOTTOM);
		}
		if (title != null) {
			g.drawString(title, offsetX + 3, -2, Graphics.LEFT | Graphics.BOTTOM);
		}
		// border is drawn one pixel ring at a time, shifting the color for each ring
		g.setColor(ColorShade.darken(borderColor, 18));
		// The outermost ring uses the border color darkened by 18, and each ring further in is
		// lightened by another 6; each ring's four edges sit one pixel inside the last.
		for (int i = 0; i < borderSize; i++) {
			g.drawLine(offsetX + i, i, offsetX + i, height - i);
			g.drawLine(offsetX - borderSize + i + width + 1, borderSize - i - 1,
					offsetX - borderSize + i + width + 1, height - (borderSize - i) + 1);
			g.drawLine(offsetX + i, i, offsetX + width - i, i);
			g.drawLine(offsetX + (borderSize - i) - 1, -borderSize + i + height + 1,
					offsetX + width - (borderSize - i) + 1, -borderSize + i + height + 1);
			g.setColor(ColorShade.lighten(g.getColor(), 6));
		}
		g.translate(offsetX + borderSize, borderSize);
		// The outer clip is saved after translating, so restoring it before translating back
		// leaves both the clip and the origin as they were.
		final int clipWidth = g.getClipWidth();
		final int clipHeight = g.getClipHeight();
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		// Subclass painting starts at 0,0 of the inner area and cannot draw over the border.
		g.setClip(0, 0, getInnerWidth(), getInnerHeight());
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getInnerWidth(), getInnerHeight());
		paint(g);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		g.translate(-(offsetX + borderSize), -borderSize);
	}

	public abstract void handleKey(int keyCode, int action);

	public void onKeyReleased() {
	}

	public void setCommands(final Command left, final Command right) {
		this.leftCommand = left;
		this.rightCommand = right;
	}

	public void setCommandListener(final CommandListener listener) {
		this.commandListener = listener;
	}

	public final boolean pointerEvent(final byte type, final int x, final int y,
			final int startX, final int startY) {
		return onPointer(type, x - offsetX - borderSize, y - borderSize);
	}

	public abstract boolean onPointer(byte type, int x, int y);
}
