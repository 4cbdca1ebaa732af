/*
 * Shows a scrollable help page on a command canvas. The constructor builds the text with <b> and
 * </b> markers, wraps it into lines and works out how many rows fit. UP and DOWN keys move
 * scrollOffset and repaint, and paintContent draws one page of rows starting at that offset. Back
 * returns to the main screen through Mp3Player.instance, and the send-logs command asks the Logger
 * to send its logs.
 */
package unnamed;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends CommandCanvas implements CommandListener {
   private TextWrapper helpText;
   private int scrollOffset;
   private int linesPerPage;

   public HelpScreen() {
      this.setHeader("Help");
      StringBuffer text = new StringBuffer();
      text.append("<b>FastTrack:</b>\n");
      text.append(" FastTrack is a temporary list for queueing only\n");
      text.append("\n");
      text.append("<b>Playing problems:</b>\n");
      text.append(" 1. Check sounds are enabled for applications\n");
      text.append(" 2. Remove any special characters from your file and directory names\n");
      text.append(" 3. Check the integrity of the files\n");
      text.append("\n");
      text.append("<b>Streaming problems:</b>\n");
      text.append(" 1. Check your data connection is working\n");
      text.append(" 2. Exit other applications to free memory\n");
      text.append("\n");
      text.append("<b>Skins:</b>\n");
      text.append(" To get a new skin:\n");
      text.append(" 1. Go to http://media.example/skins to create/select a skin\n");
      text.append(" 2. In GlassPlayer, go to settings and select \"GetSkin\"");
      text.append("\n");
      text.append("\n");
      text.append("For further help, please contact\n");
      text.append("<b>support@media.example</b>\n");
      // The wrap width is the canvas width less 10 pixels, since plain lines are drawn from x = 10
      // and bold lines from x = 3.
      this.helpText = new TextWrapper(text.toString(), Fonts.plainFont, this.getWidth() - 10);
      // Only whole rows count, measured in the plain font: a 208-pixel canvas with a 16-pixel font
      // gives 13 rows, and the leftover pixels stay blank.
      this.linesPerPage = this.getHeight() / Fonts.plainFont.getHeight();
      this.addCommand(CommandSet.backCommand);
      this.addCommand(CommandSet.sendLogsCommand);
      this.setCommandListener(this);
   }

   /**
    * Keeps scrollOffset between 0 and lines.length - linesPerPage: with 30 wrapped lines and 13
    * rows the offset stops at 17. A key that cannot move the page triggers no repaint, and other
    * keys are ignored.
    */
   protected final void onUnhandledKey(int keyCode) {
      if(this.getGameAction(keyCode) == Canvas.UP) {
         if(this.scrollOffset > 0) {
            --this.scrollOffset;
            this.repaint();
         }
      } else if(this.getGameAction(keyCode) == Canvas.DOWN) {
         if(this.helpText.lines.length > this.scrollOffset + this.linesPerPage) {
            ++this.scrollOffset;
            this.repaint();
         }
      }

   }

   protected final void paintContent(Graphics g) {
      g.setColor(Theme.backgroundColor);
      g.setFont(Fonts.plainFont);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
      g.setColor(Theme.textColor);
      int row = 0;

      // row counts screen rows from 0 while line starts at scrollOffset, so the first visible line
      // lands at y = 0. Every row uses the plain font height, bold rows included.
      for(int line = this.scrollOffset; line < this.helpText.lines.length && line < this.scrollOffset + this.linesPerPage; ++row) {
         String text = this.helpText.lines[line];
         // "<b>" switches to the bold font until a line ending with "</b>" has been drawn
         if(text.startsWith("<b>")) {
            g.setFont(Fonts.boldFont);
            text = text.substring(3);
         }

         boolean endsBold = false;
         if(text.endsWith("</b>")) {
            text = text.substring(0, text.length() - 4);
            endsBold = true;
         }

         // The font is compared by reference, so a line is treated as bold only while
         // Fonts.boldFont itself is set.
         if(g.getFont() == Fonts.boldFont) {
            g.drawString(text, 3, row * Fonts.plainFont.getHeight(), Graphics.TOP | Graphics.LEFT);
         } else {
            g.drawString(text, 10, row * Fonts.plainFont.getHeight(), Graphics.TOP | Graphics.LEFT);
         }

         if(endsBold) {
            g.setFont(Fonts.plainFont);
         }

         ++line;
      }

   }

   public final void commandAction(Command command, Displayable displayable) {
      if(command == CommandSet.backCommand) {
         Mp3Player.instance.returnToMain();
      } else if(command == CommandSet.sendLogsCommand) {
         Logger.getInstance("XMX41XMX").sendLogs();
      }

   }
}
