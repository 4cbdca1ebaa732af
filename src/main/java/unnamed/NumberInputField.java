/*
 * Single-line text field that paints its own box and clips the text to an off-screen image. A
 * decimal mode keeps the point after the digits. Edits reshape the text through setText, and paint
 * redraws only when consumeRepaint allows it.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class NumberInputField extends TextInputField
{
	private int		count		= 0;
	private int		inputMode	= 0;

	public NumberInputField(String defaultValue, int x, int y, int width, int height, Font font)
	{
		// The height argument is ignored; the field is one font line tall.
		super(defaultValue, x, y, width, font.getHeight(), font);
		super.caretPosition = defaultValue.length();
		this.inputMode = 0;
	}

	public void insertChar(char ch)
	{
		if (inputMode == TextField.DECIMAL)
		{
			// Decimal mode needs text that contains a point. The point is removed, the digit
			// appended and the point put back at the end. Leading zeros are then dropped unless
			// they sit directly before the point, e.g. "0." becomes "5.".
			StringBuffer sb = new StringBuffer();
			sb.append(text);

			sb.deleteCharAt(this.text.indexOf('.'));
			sb.append(ch);
			sb.insert(sb.length(), '.');
			while (sb.charAt(0) == '0' && sb.charAt(1) != '.')
			{
				sb.deleteCharAt(0);
			}

			super.setText(sb.toString());
		}
		else
		{
			super.insertChar(ch);
		}
	}

	public void deleteChar()
	{
		if (inputMode == TextField.DECIMAL)
		{
			// Removes the last digit and keeps a leading zero, e.g. "5." becomes "0.".
			StringBuffer sb = new StringBuffer();
			sb.append(text);
			sb.deleteCharAt(this.text.indexOf('.'));
			sb.deleteCharAt(sb.length() - 1);
			sb.insert(sb.length(), '.');
			if (sb.charAt(0) == '.')
			{
				sb.insert(0, '0');
			}
			super.setText(sb.toString());
		}
		else
		{
			super.deleteChar();
		}
	}

	public void setText(String text)
	{
		super.setText(text);
	}

	public int getBottom()
	{
		return getY() + super.height;
	}

	public void paint(Graphics g, boolean focused, boolean editing)
	{
		if (consumeRepaint())
		{
			int height = super.height;
			int origColor = g.getColor();
			Font origFont = g.getFont();
			g.setFont(super.font);
			// A blank cursor holds the caret's place during the off half of the blink. No cursor
			// is drawn in decimal mode or when the field is not both focused and editing.
			String cursor = " ";
			if (focused && editing && inputMode != TextField.DECIMAL)
			{
				// Cursor is shown during the first half of each second.
				Calendar c = Calendar.getInstance();
				if (c.get(Calendar.MILLISECOND) % 1000 <= 500)
				{
					cursor = "|";
				}
			}
			else
			{
				cursor = "";
			}

			// Draw background
			if (editing)
			{
				g.setColor(FormItem.palette[0]);
			}
			else
			{
				g.setColor(FormItem.palette[2]);
			}
			g.fillRect(super.x, super.y, super.width, height);

			// Draw border
			g.setColor(FormItem.palette[4]);
			g.drawRect(super.x + 1, super.y + 1, super.width - 3, height - 3);

			// Create an offScreenBuffer for this
			Image offbuffer = Image.createImage(super.width - 4, super.height - 4);
			Graphics offG = offbuffer.getGraphics();
			offG.setFont(g.getFont());
			if (editing)
			{
				offG.setColor(FormItem.palette[0]);
			}
			else
			{
				offG.setColor(FormItem.palette[2]);
			}
			offG.fillRect(0, 0, width, height);
			offG.setColor(FormItem.palette[3]);
			String toDraw = text.substring(0, caretPosition) + cursor
					+ text.substring(caretPosition);
			if (inputMode == TextField.PASSWORD)
			{
				String buffer = "";
				int cursorWidth = 0;
				if (cursor.length() != 0)
				{
					cursorWidth = 1;
				}
				for (int i = 0; i < toDraw.length() - cursorWidth; i++)
				{
					buffer += "*";
				}
				buffer += (toDraw.substring(toDraw.length() - cursorWidth));
				toDraw = buffer;
			}
			int extra = 0;
			// Without a cursor, right-aligned text is moved three more pixels left.
			if (cursor.length() == 0)
			{
				extra = 3;
			}
			// Text wider than the box is trimmed and right-aligned; shorter text is left-aligned.
			if (offG.getFont().stringWidth(toDraw) > width - 8)
			{
				offG.drawString(trimToWidth(toDraw), width - extra - 5, 1,
						Graphics.RIGHT | Graphics.TOP);
			}
			else
			{
				offG.drawString(toDraw, 2, 1, Graphics.LEFT | Graphics.TOP);
			}

			g.drawImage(offbuffer, x + 2, y + 2, Graphics.LEFT | Graphics.TOP);

			g.setFont(origFont);
			g.setColor(origColor);
		}
	}

	/**
	 * Drops characters from the end until the part from the caret onward fits in width - 4 pixels.
	 * The caret stays in view while earlier text runs off the left.
	 */
	private String trimToWidth(String drawString)
	{
		String text = drawString;
		while (font.stringWidth(text.substring(this.caretPosition, text.length())) > width - 4)
		{
			text = text.substring(0, text.length() - 1);
		}
		return text;
	}

}
