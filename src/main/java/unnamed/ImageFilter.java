/*
 * Subclasses turn an input image into its selected and unselected tab images.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class ImageFilter {

	public ImageFilter() { }

	public abstract Image drawSelectedTab	(Image input);
	public abstract Image drawUnselectedTab(Image input);
}
