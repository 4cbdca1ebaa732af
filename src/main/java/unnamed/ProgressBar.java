/*
 * Draws a horizontal progress bar into an off-screen image that callers read through the public
 * image field. A one-pixel-wide gradient column is built from Theme.highlightColor. setProgress
 * stamps that column once for each newly filled pixel column, or repaints the background over the
 * part that shrinks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressBar {
   public Image image;
   private Image gradient;
   private int filledWidth;
   private int height;

   public ProgressBar(int width, int height) {
      this.image = Image.createImage(width, 15);
      this.height = 15;
      this.buildGradient();
      this.reset();
   }

   private void buildGradient() {
      this.gradient = Image.createImage(1, this.height);
      Graphics g = this.gradient.getGraphics();
      int color = Theme.highlightColor;

      // Row 0 uses the highlight colour itself, and each lower row takes the row above passed
      // through ColorShade.darken(color, 6).
      for(int y = 0; y < this.height; color = ColorShade.darken(color, 6)) {
         g.setColor(color);
         g.drawLine(0, y, 1, y);
         ++y;
      }

   }

   public final void reset() {
      this.filledWidth = 0;
      Graphics g = this.image.getGraphics();
      g.setColor(Theme.barBackgroundColor);
      g.fillRect(0, 0, this.image.getWidth(), this.image.getHeight());
      this.buildGradient();
   }

   public final void setProgress(int value, int max) {
      if(max != 0) {
         int newWidth;
         // A 100-pixel image with value 30 and max 120 fills 25 columns. width * value is computed
         // before dividing, so the product must fit in an int, and a max of 0 leaves the bar
         // unchanged.
         if((newWidth = this.image.getWidth() * value / max) != this.filledWidth) {
            Graphics g = this.image.getGraphics();
            int x;
            if(newWidth > this.filledWidth) {
               x = this.filledWidth;

               // Extend the bar one gradient column at a time
               for(int target = newWidth; target > this.filledWidth; ++x) {
                  g.drawImage(this.gradient, x, 0, Graphics.TOP | Graphics.LEFT);
                  ++this.filledWidth;
               }
            } else {
               g.setColor(Theme.barBackgroundColor);
               g.fillRect(newWidth, 0, this.image.getWidth(), this.image.getHeight());
               this.filledWidth = newWidth;
            }

         }
      }
   }
}
