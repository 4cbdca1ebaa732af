/*
 * Full-screen grid of punctuation characters navigated with game keys. Picking one, by FIRE or the
 * Select command, notifies the caller's listener, which can read getSelectedChar and call dismiss
 * to return to the previous screen. The constructor sizes square cells to fit the grid and centers
 * it, and paintContent and the key handler share selectedIndex.
 */
package unnamed;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class CharacterPicker extends CommandCanvas
{
	public static Command	selectCommand	= new Command("Select", Command.SCREEN, 0);
	private static Command	cancelCommand	= new Command("Cancel", Command.BACK, 0);

	private int				topMargin		= 5;
	private int				selectedIndex	= 0;
	private static String	charTable		= "/.:&()?-_=!\"#" + '\u00A4' + "%@" + '\u00A3' + "$" + '\u00AC' + "[]{}\\'*,;";
	private String			chars;
	private int				columnCount		= 5;
	private int				rowCount;
	private int				cellHeight;
	private int				cellWidth;
	private Displayable		returnScreen;
	private CommandListener	listener;
	private int				textBaseline;
	private int				leftOffset		= 0;

	public CharacterPicker(int mode, Displayable parent, CommandListener returnListener)
	{
		super();
		switch (mode)
		{
			case TextField.URL:
				// URL mode offers only the first ten characters of the table.
				chars = charTable.substring(0, 10);
				break;
			default:
				chars = charTable;
				break;
		}

		setHeader("Characters");
		this.listener = returnListener;
		// One row is added to the quotient, so the full 28-character table gives 6 rows of 5.
		rowCount = (chars.length() / columnCount) + 1;
		this.returnScreen = parent;
		cellWidth = getWidth() / columnCount;
		cellHeight = (getHeight() - 2 * topMargin) / rowCount;
		// Cells are made square using the smaller dimension; when height is the limit, the
		// narrower grid is centered horizontally.
		if (cellHeight > cellWidth)
		{
			cellHeight = cellWidth;
		}
		else
		{
			cellWidth = cellHeight;
			leftOffset = (getWidth() - columnCount * cellWidth) / 2;
		}
		// Recomputed so the grid is centered vertically at the final cell size.
		topMargin = (getHeight() - rowCount * cellHeight) / 2;
		textBaseline = (cellHeight - Fonts.boldFontMedium.getHeight()) / 2;
		this.addCommand(selectCommand);
		this.addCommand(cancelCommand);
	}

	protected void onUnhandledKey(int key)
	{
		switch (getGameAction(key))
		{
			case LEFT:
				selectedIndex--;
				if (selectedIndex < 0)
				{
					selectedIndex = chars.length() - 1;
				}
				break;
			case RIGHT:
				selectedIndex++;
				if (selectedIndex >= chars.length())
				{
					selectedIndex = 0;
				}
				break;
			case UP:
				// Moving up from the top row wraps to the same column in the last row, stepping
				// back one more row if that cell is empty: with 28 characters, index 3 goes to -2,
				// then 28, then 23.
				selectedIndex -= columnCount;
				if (selectedIndex < 0)
				{
					selectedIndex += rowCount * columnCount;
					if (selectedIndex > chars.length() - 1)
					{
						selectedIndex -= columnCount;
					}
				}
				break;
			case DOWN:
				// Moving down past the end wraps to the same column in the top row, e.g. 26
				// becomes 31, then 1.
				selectedIndex += columnCount;
				if (selectedIndex > chars.length() - 1)
				{
					selectedIndex %= columnCount;
					if (selectedIndex > columnCount - 1)
					{
						selectedIndex -= columnCount;
					}
				}
				break;
			case FIRE:
				// FIRE acts like the Select command sent to the return listener.
				listener.commandAction(selectCommand, this);
				break;
			default:
		}
		repaint();
	}

	protected void paintContent(final Graphics g)
	{
		// Fill background
		g.setColor(Theme.fillColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(Theme.textColor);
		g.setFont(Fonts.boldFontMedium);
		int row = 0;
		int i = 0;
		while (i < chars.length())
		{
			int index = 0;
			while (index < columnCount && i < chars.length())
			{
				// The selected cell is filled with the highlight color and its character drawn in
				// the fill color for contrast, then the text color is restored.
				if (i == selectedIndex)
				{
					// draw focus
					g.setColor(Theme.highlightColor);
					g.fillRect(cellWidth * index + leftOffset, cellHeight * row + topMargin, cellWidth,
							cellHeight);
					g.setColor(Theme.fillColor);
				}
				g.drawChar(chars.charAt(i), cellWidth * index + cellWidth / 2 + leftOffset, cellHeight * row
						+ textBaseline + topMargin, Graphics.HCENTER | Graphics.TOP);
				g.setColor(Theme.textColor);
				index++;
				i++;
			}
			row++;
		}
	}

	public char getSelectedChar()
	{
		return this.chars.charAt(this.selectedIndex);
	}

	public void dismiss()
	{
		Mp3Player.display.setCurrent(returnScreen);
	}
}
