/*
 * Base for items painted with a Graphics, holding a title and a height of one font line plus two
 * pixels.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class DisplayItem
{
	protected int height;
    protected String title;
    
    protected DisplayItem(Font font, String title) {
    	height = font.getHeight() + 2;
    	this.title = title;
    }
	public abstract void paint(Graphics g);
}
