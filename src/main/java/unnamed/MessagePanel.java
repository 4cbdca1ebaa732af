/*
 * A scrollable text panel, optionally titled and optionally ending in a checkbox row. The text is
 * wrapped by TextWrapper to the width less 20 pixels whenever the text or size changes, and
 * linesPerPage, derived from the inner height, bounds how far handleKey moves topLine; paint draws
 * from topLine down. handleKey also watches for a fixed key sequence that opens the Logger viewer
 * on Mp3Player's display.
 */
package unnamed;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessagePanel extends Widget {
    private static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private TextWrapper pages;
    private int linesPerPage = 0;
    private int topLine = 0;
    private String text;
    private boolean hasCheckbox;
    private String checkboxLabel;
    private boolean checked = false;
    Object payload;
    // key codes of the hidden sequence that opens the log viewer
    private int[] keySequence = {'7', '6', '6', '7', '8', '3', '7'};
    private int keySequenceIndex = 0;

    public MessagePanel(String text, int width, int height) {
        this(text, width, height, false, null);
    }

    public MessagePanel(String text, int width, int height, boolean hasCheckbox, String checkboxLabel) {
        this(null, text, width, height, hasCheckbox, checkboxLabel);
    }

    public MessagePanel(String title, String text, int width, int height, boolean hasCheckbox, String checkboxLabel) {
        super(title, width, height);
        if (title != null) {
            // The tab image is 3 pixels larger than the title text in each direction, filled with
            // the theme colour.
            super.setImage(new TabPainter().drawTab(Image.createImage(Fonts.plainFont.stringWidth(title) + 3,
                    Fonts.plainFont.getHeight() + 3), Theme.fillColor));
        }
        this.text = text;
        this.pages = new TextWrapper(this.text, MessagePanel.font, width - 20);
        this.hasCheckbox = hasCheckbox;
        this.checkboxLabel = checkboxLabel;
        if (this.hasCheckbox && this.checkboxLabel == null) {
            this.checkboxLabel = "Don't show again";
        }
        // Text rows that fit above the checkbox icon: inner height 200, a 16-pixel icon and a
        // 14-pixel font give 184 / 14 = 13.
        this.linesPerPage = (getInnerHeight() - (this.hasCheckbox ? Theme.checkedIcon.getHeight() : 0)) /
                MessagePanel.font.getHeight();
    }

    public final void setText(String text) {
        this.text = text;
        this.pages = new TextWrapper(this.text, MessagePanel.font, getInnerWidth() - 20);
    }

    protected final void setSize(int iw, int ih) {
        this.width = iw;
        this.height = ih;
        this.pages = new TextWrapper(this.text, MessagePanel.font, iw - 20);
        this.linesPerPage = (getInnerHeight() - (this.hasCheckbox ? Theme.checkedIcon.getHeight() : 0)) /
                MessagePanel.font.getHeight();
    }

    protected final void paint(Graphics g) {
        g.setColor(Theme.textColor);
        g.setFont(MessagePanel.font);
        // Stops once the next row would pass the panel height, less 30 pixels kept for the
        // checkbox row when shown.
        for (int i = this.topLine; i < this.pages.lines.length; i++) {
            g.drawString(this.pages.lines[i], 3, (i - this.topLine) * MessagePanel.font.getHeight(), Graphics.TOP |
                    Graphics.LEFT);
            if ((i - this.topLine + 1) * MessagePanel.font.getHeight() > this.height -
                    (this.hasCheckbox ? 30 : 0)) {
                break;
            }
        }
        if (this.hasCheckbox) {
            g.drawImage(this.checked ? Theme.checkedIcon : Theme.uncheckedIcon, 6, this.height - 15,
                    Graphics.BOTTOM | Graphics.LEFT);
            g.drawString(this.checkboxLabel, Theme.checkedIcon.getWidth() + 9, this.height - 15, Graphics.BOTTOM |
                    Graphics.LEFT);
        }
    }

    public final boolean isChecked() {
        return this.checked;
    }

    public final void handleKey(int keyCode, int gameAction) {
        // track the hidden key sequence
        boolean done = false;
        // Digit key codes equal their character codes, so they match the char literals. A wrong
        // key resets progress to zero and is not tried as a new start, so the sequence only counts
        // when typed with no stray key.
        if (keyCode == keySequence[keySequenceIndex]) {
            keySequenceIndex++;
        } else {
            keySequenceIndex = 0;
        }
        if (keySequenceIndex == keySequence.length) {
            // sequence complete: open the log viewer
            keySequenceIndex = 0;
            Logger.getInstance().show(Mp3Player.display);
            done = true;
        }
        // The completing key is not also used for scrolling.
        if (done) {
            return;
        }
        // DOWN advances only while lines remain past the current page, so the last page stays
        // full; FIRE toggles only a shown checkbox.
        if (gameAction == Canvas.DOWN && this.pages.lines.length > this.topLine + this.linesPerPage) {
            this.topLine++;
        } else if (gameAction == Canvas.UP && this.topLine > 0) {
            this.topLine--;
        } else if (gameAction == Canvas.FIRE && this.hasCheckbox) {
            this.checked = !this.checked;
        }
    }

    /**
     * Event type 1 toggles the checkbox wherever it lands and returns true; anything else returns
     * false.
     */
    public final boolean onPointer(byte eventType, int x, int y) {
        if (this.hasCheckbox && eventType == 1) {
            this.checked = !this.checked;
            return true;
        }
        return false;
    }
}
