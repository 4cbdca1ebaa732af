/*
 * Base for form items: stores each item's position, size and font, a pair of repaint flags that
 * subclasses check through consumeRepaint, and a palette shared by all items.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public abstract class FormItem
{
    public static int count;
    static int[] palette;
    int x;
    int y;
    int width;
    int height;
    Font font;
    private boolean repaintForced;
    private boolean repaintRequested;
    
    protected FormItem(final int x, final int y, final int width, final int n, final Font font) {
        this.repaintForced = false;
        this.repaintRequested = true;
        this.x = x;
        this.y = y;
        this.width = width;
        // Four pixels are added to the given height, so 20 becomes 24.
        this.height = n + 4;
        this.font = font;
    }
    
    public final int getY() {
        return this.y;
    }
    
    public final void requestRepaint() {
        this.repaintRequested = true;
    }
    
    /**
     * Once forced, this returns true every time. Otherwise it reports a pending request and clears
     * it; new items start with one pending, so each paints at least once.
     */
    protected final boolean consumeRepaint() {
        if (this.repaintForced) {
            return true;
        }
        final boolean repaintRequested = this.repaintRequested;
        this.repaintRequested = false;
        return repaintRequested;
    }
    
    public final void forceRepaint(final boolean b) {
        this.repaintForced = true;
    }
    
    public static void setPaletteColor(final int n, final int n2) {
        FormItem.palette[n] = n2;
    }
    
    static {
        FormItem.count = 0;
        FormItem.palette = new int[] { 255, 33535, 20630, 16777215, 0, 6579455 };
    }
}
