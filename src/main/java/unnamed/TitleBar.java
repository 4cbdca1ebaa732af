/*
 * Paints the title centred in black on a white band as tall as the item and as wide as the clip,
 * and draws nothing when there is no title.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TitleBar extends DisplayItem {
   TitleBar(Font font, String title) {
      super(font, title);
   }

   public final void paint(Graphics g) {
      if(this.title != null) {
         g.setColor(CommandCanvas.WHITE);
         g.fillRect(0, 0, g.getClipWidth(), this.height);
         g.setColor(CommandCanvas.BLACK);
         g.drawString(this.title, g.getClipWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
      }

   }
}
