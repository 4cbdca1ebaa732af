/*
 * Draws tab-shaped frames onto mutable images from eight edge and corner PNG resources, loaded
 * once per instance. A rounded rectangle is filled first, then the corner images are placed and
 * the edge images tiled between them. The tiling loops read pixels back with isPixelColor to
 * decide whether to continue. drawSelectedTab leaves the bottom open, while drawTab frames all
 * four sides.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TabPainter extends ImageFilter
{
	private static int	cornerSize	= 12;
	/**
	 * Copied from Theme once, when the class is initialised, not on every draw.
	 */
	public static int	fillColor	= Theme.fillColor;
	public static int	borderColor	= Theme.dimColor;

	private Image		upLeftImage			= null;
	private Image		middleLeftImage		= null;
	private Image		bottomLeftImage		= null;

	private Image		middleRightImage	= null;
	private Image		upRightImage		= null;
	private Image		bottomRightImage	= null;

	private Image		upMiddleImage		= null;
	private Image		bottomMiddleImage	= null;

	public TabPainter()
	{
		// If a resource fails to load, it and the images after it stay null.
		try
		{
			this.upLeftImage = Image.createImage("/tabUpLeft.png");
			this.middleLeftImage = Image.createImage("/tabMiddleLeft.png");
			this.bottomLeftImage = Image.createImage("/tabBottomLeft.png");

			this.upRightImage = Image.createImage("/tabUpRight.png");
			this.middleRightImage = Image.createImage("/tabMiddleRight.png");
			this.bottomRightImage = Image.createImage("/tabBottomRight.png");

			this.upMiddleImage = Image.createImage("/tabUpMiddle.png");
			this.bottomMiddleImage = Image.createImage("/tabBottomMiddle.png");
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			Logger.error("XMX92XMX");
		}
		Logger.debug("XMX93XMX");
	}

	public Image drawSelectedTab(Image i)
	{
		Logger.debug("XMX94XMX");
		Graphics g = i.getGraphics();

		int offset = 0;

		g.setColor(fillColor); // button color
		// The rectangle extends half a corner below the image, so only the top corners appear
		// rounded.
		g.fillRoundRect(0, offset, i.getWidth(), i.getHeight() + cornerSize / 2, cornerSize, cornerSize); // -
																											// button

		// frame corners
		g.drawImage(this.upLeftImage, 0, offset, Graphics.LEFT | Graphics.TOP);
		g.drawImage(this.upRightImage, i.getWidth(), offset, Graphics.RIGHT | Graphics.TOP);

		// middle frame
		for (int y = this.upLeftImage.getHeight(); y < i.getHeight() && (isPixelColor(i, g.getColor(), 0, y + offset)
				|| y + offset < i.getHeight()); y++)
		{
			g.drawImage(this.middleLeftImage, 0, y + offset, Graphics.LEFT | Graphics.TOP);
			g.drawImage(this.middleRightImage, i.getWidth(), y + offset, Graphics.RIGHT | Graphics.TOP);
		}

		// horizontal lines
		for (int x = this.upLeftImage.getWidth(); x < i.getWidth() && (isPixelColor(i, g.getColor(), x, offset)
				|| x < i.getWidth() - this.upRightImage.getWidth()); x++)
		{
			g.drawImage(this.upMiddleImage, x, offset, Graphics.LEFT | Graphics.TOP);
		}
		return i;
	}

	public Image drawUnselectedTab(Image i)
	{
		// Unselected tabs use a white background.
		return drawTab(i, 0xFFFFFF);
	}

	public Image drawTab(final Image i, int fillColor)
	{
		Graphics g = i.getGraphics();
		g.setColor(fillColor);
		// The fillColor parameter sets the background, and the static borderColor sets the rounded
		// shape drawn over it.
		g.fillRect(0, 0, i.getWidth(), i.getHeight());
		g.setColor(TabPainter.borderColor);

		int offset = 0;
		g.fillRoundRect(0, offset, i.getWidth(), i.getHeight() + cornerSize / 2, cornerSize, cornerSize); // - button

		// frame corners
		g.drawImage(this.upLeftImage, 0, offset, Graphics.LEFT | Graphics.TOP);
		g.drawImage(this.upRightImage, i.getWidth(), offset, Graphics.RIGHT | Graphics.TOP);
		g.drawImage(this.bottomLeftImage, 0, i.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
		g.drawImage(this.bottomRightImage, i.getWidth(), i.getHeight(), Graphics.RIGHT | Graphics.BOTTOM);

		// side lines
		for (int y = this.upLeftImage.getHeight(); y < i.getHeight() && (isPixelColor(i, g.getColor(), 0, y + offset)
				|| y + offset < i.getHeight() - this.bottomRightImage.getHeight()); y++)
		{
			g.drawImage(this.middleLeftImage, 0, y + offset, Graphics.LEFT | Graphics.TOP);
			g.drawImage(this.middleRightImage, i.getWidth(), y + offset, Graphics.RIGHT | Graphics.TOP);
		}

		// horizontal lines
		for (int x = this.upLeftImage.getWidth(); x < i.getWidth() && (isPixelColor(i, g.getColor(), x, offset)
				|| x < i.getWidth() - this.upRightImage.getWidth()); x++)
		{
			g.drawImage(this.upMiddleImage, x, offset, Graphics.LEFT | Graphics.TOP);
			// Bottom edge images are anchored to the image bottom, one per column like the top
			// edge.
			g.drawImage(this.bottomMiddleImage, x, offset + i.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
		}

		return i;
	}

	private static boolean isPixelColor(Image image, int targetColor, int newX, int newY)
	{
		int testPixel[] = new int[1];
		image.getRGB(testPixel, 0, 1, newX, newY, 1, 1);
		// Alpha is masked off, so only RGB is compared; the target must be a 24-bit value to
		// match.
		if ((testPixel[0] & 0xFFFFFF) == targetColor)
		{
			return true;
		}
		return false;
	}
}
