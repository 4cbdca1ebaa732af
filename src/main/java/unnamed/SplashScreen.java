/*
 * Full-screen start-up canvas that draws a fixed title in the medium bold font just above the
 * vertical centre and a status line in the plain font just below it. setStatus replaces the status
 * text and requests a repaint.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SplashScreen extends Canvas {
   private String statusText;

   public SplashScreen() {
      this.statusText = "Starting up...";
      this.setFullScreenMode(true);
   }

   protected final void paint(Graphics g) {
      g.setColor(Theme.backgroundColor);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
      g.setColor(Theme.textColor);
      g.setFont(Fonts.boldFontMedium);
      g.drawString("GlassPlayer", this.getWidth() / 2, this.getHeight() / 2 - 1, Graphics.BOTTOM | Graphics.HCENTER);
      g.setFont(Fonts.plainFont);
      g.drawString(this.statusText, this.getWidth() / 2, this.getHeight() / 2 + 1, Graphics.TOP | Graphics.HCENTER);
   }

   public final void setStatus(String status) {
      this.statusText = status;
      this.repaint();
   }
}
