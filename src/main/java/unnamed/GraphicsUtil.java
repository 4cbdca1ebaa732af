/*
 * Draws a horizontal volume slider and a vertical seek bar in Theme colours, and records whether
 * the platform name contains "sony".
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GraphicsUtil {

	/**
	 * String.valueOf turns a missing property into "null", so this check never throws.
	 */
	public static  boolean
	isSonyPlatform	= String.valueOf (System.getProperty (
				"microedition.platform"))
				.toLowerCase().indexOf
				("sony") != -1;

// volume

	public static void drawVolumeBar (Graphics g, int x, int y, int w,
				   boolean focus		) {
		g.drawImage (
		Theme.volumeIcon,
		x	-5,
		y	, Graphics.RIGHT | Graphics.VCENTER	);

		g.setColor (Theme.trackColor);
		g.drawLine (x, y, x+w, y);

		g.setColor (Theme.thumbColor);
		// The 15-pixel thumb is centred on x + w*volume/100; e.g. w=100, volume 50 and x=10 give a
		// thumb from 53 to 67.
		g.fillRoundRect	(w*EqualizerSettings.volume/100+x-7,
				 y-3, 15, 7, 7, 7);

		if ( focus)	{
			g.setColor (Theme.focusColor);
			g.drawRect (x-7, y-3-2,
				    w+15, 10);
		}
		return;
	}
// progress/ time

	public static void drawSeekBar (Graphics g, int x, int y, int h,
				 int value, boolean focus ){

		int color = g.getColor();

		g.setColor (Theme.trackColor);
		int h1	= (h-y)/5;
		if	(h1 < 10)h1 =10;

		g.drawLine (x, y+h1/2,x, h+h1/2);

		// Value 100 puts the thumb at y and value 0 at h; e.g. y=0, h=100 and value 25 give h1=20
		// and y2=75.
		int y2	= y+(h-y)*Math.abs(value-100)/100;

		g.setColor (ColorShade.darken(Theme.thumbColor, 18));
		// Seven columns, shortened by |i-3| at both ends and lightened one by one, form a pointed
		// thumb.
		for (int i = 0; i  < 7; ++i) {

			g.drawLine	(x-3+i , y2+Math.abs(i-3),
					 x-3+i , y2+h1-Math.abs(i-3));
			g.setColor	(ColorShade.lighten (g.getColor(),6));
		}

		g.setColor(color);
	}
}
