/*
 * Gives a full-screen canvas its own command bar and options menu in place of the platform soft
 * keys, and routes key and pointer input through them. Subclasses supply paintContent and
 * onUnhandledKey. paint draws the content below an optional header, then the top Widget of a
 * static overlay stack, then the header, the bar and, when menuState is nonzero, the popup menu.
 * addCommand splits commands into one primaryCommand, bound to one soft key, and a
 * priority-ordered menuCommands list opened from the other key. While the overlay stack is
 * non-empty, keys and pointer events go to its top Widget instead of the menu, and the stack, key
 * codes and layout flag are static, so all instances share them.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Full-screen canvas that draws its own soft-key command bar, an options
 * menu and a stack of overlay widgets. */
public abstract class CommandCanvas extends Canvas {
  public static int WHITE = 0xffffff;
  public static int BLACK = 0;
  private static int GRAY = 0xaaaaaa;
  private static int NONE = 0;
  /**
   * Shared by every canvas: paint draws only the top Widget over the content, and input goes to
   * that same Widget while the stack is non-empty.
   */
  private static Stack screenStack = new Stack();
  private static String optionsLabel = "Options";
  private static String selectLabel = "Select";
  private static String backLabel = "Back";
  /**
   * Every constructor resets this to the font height, so all canvases share one value; getHeight
   * subtracts it plus 2 pixels for the two lines drawn above the bar.
   */
  public static int barHeight;

  /**
   * Kept in ascending getPriority order by addCommand, and never holds primaryCommand.
   */
  public Vector menuCommands;

  /**
   * The single command shown directly on a soft key; addCommand only admits commands whose
   * back-type status (CANCEL, BACK, EXIT, STOP) equals !softKeysSwapped.
   */
  private Command primaryCommand;

  private static Font font = Font.getDefaultFont();
  private CommandListener commandListener;

  private DisplayItem header;

  /**
   * 0 means the menu is closed; keyPressed and handleSoftKeyPointer raise it to open the menu, and
   * dismissOrFire lowers it by one.
   */
  private int menuState = 0;

  /**
   * Row of menuCommands that is highlighted and fired on select; reset to 0 each time the menu
   * opens.
   */
  private int menuIndex = 0;

  /**
   * Left edge of the menu, recomputed from alignment only when addCommand widens the menu.
   */
  private int menuX = 0;

  /** Horizontal alignment of the options menu: LEFT, RIGHT or HCENTER. */
  private static int alignment = Graphics.LEFT;

  /**
   * Widest label seen plus 5 pixels; only addCommand changes it, and only upward.
   */
  private int menuWidth = 0;

  private int menuHeight = 0;

  /**
   * Gradient strip drawn behind the selected row, rebuilt after every addCommand and
   * removeCommand.
   */
  private Image highlightImage;

  /**
   * Captured at construction so the static pushScreen can size widgets without a canvas instance.
   */
  private static short screenWidth;
  private static short screenHeight;

  /**
   * Chooses which soft key holds primaryCommand and which opens the menu; starts true until
   * setSoftKeysSwapped clears it.
   */
  private static boolean softKeysSwapped = true;
  /**
   * Default soft-key codes; the first key press with one of the codes listed in keyPressed
   * replaces this pair once, and keyCodesSet blocks later changes.
   */
  private static int leftKeyCode = -6;
  private static int rightKeyCode = -7;
  private static boolean keyCodesSet = false;

  public CommandCanvas() {
    setFullScreenMode(true);
    menuCommands = new Vector();
    barHeight = font.getHeight();
    screenWidth = (short)getWidth();
    screenHeight = (short)getHeight();
  }

  /** Always switches to the non-swapped layout; the flag is ignored. */
  public static void setSoftKeysSwapped(boolean flag) {
    softKeysSwapped = false;
    if (softKeysSwapped) {
      alignment = Graphics.RIGHT;
    }
  }

  protected abstract void paintContent(Graphics g);

  /**
   * Layers are painted back to front, so later ones cover earlier ones. Any exception is logged
   * and swallowed so it does not escape from paint.
   */
  protected final void paint(Graphics g) {
    try {
      if (header != null) {
	g.translate(0, header.height);
      }
      paintContent(g);
      // getTranslateX/Y return the accumulated offset, so subtracting them puts the origin back at
      // the canvas corner before each new layer.
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      if (!screenStack.isEmpty()) {
	Widget topWidget = (Widget)screenStack.peek();
	// Puts the widget's bottom edge at y = getHeight(); e.g. a 320-pixel canvas with a 16-pixel
	// bar and no header gives 302, so a 120-pixel widget is shifted down by 182.
	g.translate(0, -(topWidget.height - getHeight()));
	topWidget.draw(g);
      }
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.setFont(font);
      if (header != null) {
	header.paint(g);
      }
      // Command bar
      g.setColor(WHITE);
      g.setFont(font);
      g.fillRect(0, super.getHeight() - barHeight,
		 super.getWidth(), barHeight);
      // lighter bar on top
      g.setColor(ColorShade.lighten(g.getColor(), 17));
      g.drawLine(0, super.getHeight() - barHeight - 1,
		 super.getWidth(), super.getHeight() - barHeight - 1);
      g.setColor(ColorShade.lighten(g.getColor(), 17));
      g.drawLine(0, super.getHeight() - barHeight - 2,
		 super.getWidth(), super.getHeight() - barHeight - 2);
      g.setColor(BLACK);
      // The overlay's own left and right commands replace the bar labels, and the early return
      // skips both the primary label and the menu.
      if (!screenStack.isEmpty()) /* No menu for widgets */{
	Widget widget = (Widget)screenStack.peek();
	if (widget.rightCommand != null) {
	  g.drawString(widget.rightCommand.getLabel(),
		       super.getWidth() - 1, super.getHeight() - 1,
		       Graphics.RIGHT | Graphics.BOTTOM);
	}
	if (widget.leftCommand != null) {
	  g.drawString(widget.leftCommand.getLabel(), 1,
		       super.getHeight() - 1, Graphics.LEFT | Graphics.BOTTOM);
	}
	return;
      }
      // With the menu closed, the primary label and the options label go on opposite sides
      // according to softKeysSwapped; a single menu command shows its own label instead of
      // "Options".
      if (menuState == 0) {
	if (primaryCommand != null) {
	  if (softKeysSwapped) {
	    g.drawString(primaryCommand.getLabel(), 1,
			 super.getHeight() - 1, Graphics.LEFT | Graphics.BOTTOM);
	  } else {
	    g.drawString(primaryCommand.getLabel(),
			 super.getWidth() - 1, super.getHeight() - 1,
			 Graphics.RIGHT | Graphics.BOTTOM);
	  }
	}
	if (menuCommands.size() > 0) {
	  String s = menuCommands.size() > 1 ? optionsLabel :
	    ((Command)menuCommands.elementAt(0)).getLabel();
	  if (!softKeysSwapped) {
	    g.drawString(s, 1, super.getHeight() - 1,
			 Graphics.LEFT | Graphics.BOTTOM);
	  } else {
	    g.drawString(s, super.getWidth() - 1, super.getHeight() - 1,
			 Graphics.RIGHT | Graphics.BOTTOM);
	  }
	}
      } else {
	// With the menu open, labels are fixed regardless of layout: the right key calls dismissOrFire
	// and the left key selects, as keyPressed does.
	g.drawString(backLabel, super.getWidth() - 1, super.getHeight() - 1,
		     Graphics.RIGHT | Graphics.BOTTOM);
	g.drawString(selectLabel, 1, super.getHeight() - 1,
		     Graphics.LEFT | Graphics.BOTTOM);
	// Top of the menu, so that its bottom sits 3 pixels above the bar and leaves room for the two
	// outline rectangles; e.g. a 320-pixel canvas, a 16-pixel bar and 3 rows of 16 give y = 253.
	int y = super.getHeight() - barHeight - menuHeight - 3;
	g.setColor(WHITE);
	g.fillRect(menuX + 2, y, menuWidth, menuHeight);
	// lighter menu on top
	g.setColor(ColorShade.lighten(g.getColor(), 17));
	g.drawRect(menuX + 1, y - 1, menuWidth + 1, menuHeight + 1);
	g.setColor(ColorShade.lighten(g.getColor(), 17));
	g.drawRect(menuX, y - 2, menuWidth + 2, menuHeight + 3);
	g.setColor(BLACK);
	for (int i = 0; i < menuCommands.size(); i++) {
	  if (i == menuIndex) {
	    g.drawImage(highlightImage, menuX + 2, y,
			Graphics.TOP | Graphics.LEFT);
	  }
	  g.drawString(((Command)menuCommands.elementAt(i)).getLabel(),
		       menuX + 3, y, Graphics.TOP | Graphics.LEFT);
	  y += font.getHeight();
	}
      }
    } catch (Exception e) {
      Logger.error("XMX8XMX" + e.toString());
      e.printStackTrace();
    }
  }

  /**
   * Converts content coordinates to canvas coordinates by adding the header height, matching the
   * translate in paint.
   */
  public final void repaintRegion(int x, int y, int width, int height) {
    super.repaint(x, y + (header == null ? 0 : header.height), width, height);
  }

  /**
   * Height left for content after the bar, its 2 highlight lines and the header; e.g. 320 - 16 - 2
   * - 20 = 282. Code here calls super.getHeight() wherever the full canvas height is needed.
   */
  public int getHeight() {
    int headerHeight = header == null ? 0 : header.height;
    return super.getHeight() - barHeight - 2 - headerHeight;
  }

  public final void setHeader(String text) {
    header = new TitleBar(CommandCanvas.font, text);
  }

  private int getHeaderOffset() {
    if (header == null) {
      return 0;
    }
    return header.height;
  }

  /**
   * A null title is ignored and the previous header stays.
   */
  public void setTitle(String text) {
    if (text != null) {
      setHeader(text);
    }
  }

  /**
   * With the menu open, closes it one level. Otherwise it fires primaryCommand only in the
   * non-swapped layout, where the primary command sits on the key that calls this.
   */
  private void dismissOrFire() {
    if (menuState != 0) {
      menuState--;
      repaint();
    } else {
      if (commandListener != null && !softKeysSwapped) {
	if (primaryCommand != null) {
	  commandListener.commandAction(primaryCommand, this);
	}
      }
    }
  }

  private static boolean isLeftKey(int keyCode) {
    if (keyCode == leftKeyCode) {
      return true;
    } else {
      return false;
    }
  }

  private static boolean isRightKey(int keyCode) {
    if (keyCode == rightKeyCode) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Subclass hook; returning true consumes the key before overlays, the menu or the soft keys see
   * it.
   */
  public boolean handleKey(int keyCode) {
    return false;
  }

  protected final void keyPressed(int keyCode) {
    // The first press of any of these four codes fixes the left/right pair for all canvases. Until
    // then the defaults are used.
    if (!keyCodesSet) {
      switch (keyCode) {
      case -22:
      case -21:
	leftKeyCode = -21;
	rightKeyCode = -22;
	keyCodesSet = true;
	break;
      case 21:
      case 22:
	leftKeyCode = 21;
	rightKeyCode = 22;
	keyCodesSet = true;
	break;
      }
    }

    if (handleKey(keyCode)) {
      return;
    }
    boolean handled = false;
    // Soft keys fire the overlay's own commands only when it has a listener; every other key goes
    // to the widget's handleKey with its game action.
    if (!screenStack.isEmpty()) {
      Widget widget = (Widget)screenStack.peek();
      if (widget.commandListener != null) {
	if (isLeftKey(keyCode) && widget.leftCommand != null) {
	  widget.commandListener.commandAction(
	    widget.leftCommand, this);
	} else if (isRightKey(keyCode) && widget.rightCommand != null) {
	  widget.commandListener.commandAction(
	    widget.rightCommand, this);
	} else {
	  widget.handleKey(keyCode, getGameAction(keyCode));
	}
      } else {
	widget.handleKey(keyCode, getGameAction(keyCode));
      }
      handled = true;
    } else if (menuState != 0) {
      // Up and down stop at the first and last rows without wrapping.
      if (getGameAction(keyCode) == Canvas.DOWN &&
	  menuIndex < menuCommands.size() - 1) {
	menuIndex++;
      } else if (getGameAction(keyCode) == Canvas.UP && menuIndex > 0) {
	menuIndex--;
      } else if (isRightKey(keyCode)) {
	dismissOrFire();
      } else if (isLeftKey(keyCode) ||
		 getGameAction(keyCode) == Canvas.FIRE) {
	Command command = (Command)menuCommands.elementAt(menuIndex);
	if (command instanceof ActionCommand) {
	  ActionCommand actionCommand = (ActionCommand)command;
	  Vector subcommandList = new Vector();
	  Command[] subcommands = new Command[subcommandList.size()];
	  for (int i = 0; i < subcommandList.size(); i++) {
	    subcommands[i] = (Command)subcommandList.elementAt(i);
	  }
	  if (subcommands.length > 0) {
	    menuState++;
	  } else if (commandListener != null) {
	    Logger.debug("XMX9XMX" + command.getLabel());
	    commandListener.commandAction(command, this);
	    // Firing a command closes the menu fully, not just one level.
	    menuState = 0;
	  }
	} else if (commandListener != null) {
	  Logger.debug("XMX9XMX" + command.getLabel());
	  commandListener.commandAction(command, this);
	  menuState = 0;
	}
	repaint();
      }
      handled = true;
    } else if (isRightKey(keyCode)) {
      // In the swapped layout the right key is the options key: one menu command fires directly,
      // and more than one opens the menu at row 0. Otherwise the right key holds the primary
      // command.
      if (softKeysSwapped)
      {
	if (menuCommands.size() == 1) {
	  if (commandListener != null) {
	    commandListener.commandAction(
	      (Command)menuCommands.elementAt(0), this);
	  }
	} else if (menuState == 0 && menuCommands.size() > 1) {
	  menuState++;
	  menuIndex = 0;
	}
      } else {
	dismissOrFire();
      }
      handled = true;
    } else if (isLeftKey(keyCode)) {
      // Mirror of the right-key branch: in the swapped layout the left key fires the primary
      // command, and otherwise it acts as the options key.
      if (softKeysSwapped && commandListener != null &&
	  primaryCommand != null) {
	commandListener.commandAction(primaryCommand, this);
      } else if (menuCommands.size() == 1 && commandListener != null) {
	commandListener.commandAction(
	  (Command)menuCommands.elementAt(0), this);
      } else if (menuCommands.size() > 1) {
	if (menuState == 0) {
	  menuState++;
	  menuIndex = 0;
	}
      }
      repaint();
      handled = true;
    }
    // The subclass sees a key only when no branch claimed it and the menu is closed.
    if (!handled && menuState == 0) {
      onUnhandledKey(keyCode);
    }
    repaint();
  }

  protected final void keyReleased(int keyCode) {
    // The overlay's onKeyReleased receives no key code; only the subclass hook gets the code.
    if (!screenStack.isEmpty()) {
      Widget widget = (Widget)screenStack.peek();
      widget.onKeyReleased();
      repaint();
    } else {
      onKeyReleased(keyCode);
    }
  }

  protected void onKeyReleased(int keyCode) {}

  protected abstract void onUnhandledKey(int keyCode);

  private static boolean isBackType(Command command) {
    if (command.getCommandType() == Command.CANCEL ||
	command.getCommandType() == Command.BACK ||
	command.getCommandType() == Command.EXIT ||
	command.getCommandType() == Command.STOP) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * A command becomes primary when its back-type status matches the layout and its priority value
   * is lower than the current primary's. The displaced primary is added again and goes to the
   * menu, because its value is now higher. E.g. primary BACK at priority 5, then adding BACK at
   * priority 2, makes the new one primary and moves the old one to the menu.
   */
  public void addCommand(Command command) {
    if (isBackType(command) == !softKeysSwapped &&
	(primaryCommand == null ||
	 primaryCommand.getPriority() > command.getPriority())) {
      if (primaryCommand != null) {
	Command older = primaryCommand;
	primaryCommand = command;
	addCommand(older);
      } else {
	primaryCommand = command;
      }
    } else {
      // Duplicates and the current primary are skipped. Insertion goes before the first larger
      // priority value, so commands with equal priority keep the order in which they were added.
      if (!menuCommands.contains(command) &&
	  (primaryCommand == null ||
	   !primaryCommand.equals(command))) {
	boolean commandAdded = false;
	for (int i = 0; i < menuCommands.size(); i++) {
	  Command ithCommand = (Command)menuCommands.elementAt(i);
	  if (ithCommand.getPriority() > command.getPriority()) {
	    menuCommands.insertElementAt(command, i);
	    commandAdded = true;
	    break;
	  }
	}
	if (!commandAdded) {
	  menuCommands.addElement(command);
	}
      }
    }
    menuHeight = menuCommands.size() * font.getHeight();
    // E.g. a 60-pixel label gives menuWidth 65; with RIGHT alignment on a 240-pixel canvas, menuX
    // becomes 175.
    if (font.stringWidth(command.getLabel()) + 5 > menuWidth) {
      menuWidth = font.stringWidth(command.getLabel()) + 5;
      if (alignment == Graphics.LEFT) {
	menuX = 0;
      } else if (alignment == Graphics.RIGHT) {
	menuX = getWidth() - menuWidth;
      } else if (alignment == Graphics.HCENTER) {
	menuX = (getWidth() - menuWidth) / 2;
      }
    }
    rebuildHighlight();
  }

  /**
   * Removing the primary promotes the menu command with the lowest priority value among those
   * whose back-type status matches the layout, and takes it out of the menu. If none matches,
   * primaryCommand becomes null.
   */
  public void removeCommand(Command command) {
    if (primaryCommand != null &&
	primaryCommand.equals(command)) {
      Command minimum = null;
      for (int i = 0; i < menuCommands.size(); i++) {
	if (isBackType((Command)menuCommands.elementAt(i)) == !softKeysSwapped) {
	  Command ithCommand = (Command)menuCommands.elementAt(i);
	  if (minimum == null ||
	      minimum.getPriority() > ithCommand.getPriority()) {
	    minimum = ithCommand;
	  }
	}
      }
      primaryCommand = minimum;
      if (primaryCommand != null) {
	menuCommands.removeElement(primaryCommand);
      }
    } else {
      menuCommands.removeElement(command);
    }
    menuHeight = menuCommands.size() * font.getHeight();
    rebuildHighlight();
  }

  public void setCommandListener(CommandListener listener) {
    commandListener = listener;
  }

  /**
   * One line per pixel row, each 6 darker per channel than the one above, starting from GRAY:
   * 0xaaaaaa, then 0xa4a4a4, and so on. An empty menu gets a 1-pixel-wide image because
   * createImage needs a positive size.
   */
  private void rebuildHighlight() {
    highlightImage = Image.createImage(menuWidth == 0 ? 1 : menuWidth - 1,
				       font.getHeight());
    Graphics g = highlightImage.getGraphics();
    int shadeColor = GRAY;
    for (int i = 0; i < font.getHeight(); i++) {
      g.setColor(shadeColor);
      g.drawLine(0, i, menuWidth - 1, i);
      shadeColor = ColorShade.darken(shadeColor, 6);
    }
  }

  /**
   * A widget with zero inner height is sized to the screen width minus 30 by half the screen
   * height, e.g. 210x160 on a 240x320 screen. A widget already on the stack is not moved to the
   * top.
   */
  public static void pushScreen(Widget widget) {
    if (widget.getInnerHeight() == 0) {
      widget.setSize(screenWidth - 30, screenHeight / 2);
    }
    if (!screenStack.contains(widget)) {
      screenStack.push(widget);
    }
  }

  public static void popScreen() {
    if (screenStack.size() > 0) {
      screenStack.pop();
    }
  }

  public static void removeScreen(Widget widget) {
    if (screenStack.contains(widget)) {
      screenStack.removeElement(widget);
    }
  }

  public static Widget peekScreen() {
    if (screenStack.isEmpty()) {
      return null;
    }
    return (Widget)screenStack.peek();
  }

  public static boolean hasScreens() {
    return !screenStack.empty();
  }

  public static void clearScreens() {
    screenStack.removeAllElements();
  }

  /**
   * Position of the current press, passed on as the gesture start and reset to -1 on release.
   */
  private int pointerX = -1, pointerY = -1;

  // Pointer event codes: 1 = press, 2 = release, 4 = drag.
  public void pointerPressed(int x, int y) {
    pointerX = x;
    pointerY = y;
    // Presses on or above the bar's top line while the menu is closed go to the content, in
    // content coordinates. Everything else goes to the soft-key handler.
    if (y <= super.getHeight() - barHeight && menuState == 0) {
      dispatchPointer((byte)1, x, y - getHeaderOffset(),
		      pointerX, toContentY(pointerY));
    } else {
      handleSoftKeyPointer((byte)1, x, y);
    }
  }

  public void pointerReleased(int x, int y) {
    if (y <= super.getHeight() - barHeight && menuState == 0) {
      dispatchPointer((byte)2, x, y - getHeaderOffset(),
		      pointerX, toContentY(pointerY));
    } else {
      handleSoftKeyPointer((byte)2, x, y);
    }
    pointerX = -1;
    pointerY = -1;
  }

  /**
   * Drags only reach the content; drags over the bar or while the menu is open are dropped.
   */
  public void pointerDragged(int x, int y) {
    if (y <= super.getHeight() - barHeight && menuState == 0) {
      dispatchPointer((byte)4, x, y - getHeaderOffset(),
		      pointerX, toContentY(pointerY));
    }
  }

  public int toContentY(int y) {
    int headerOffset = header == null ? 0 : header.height;
    return y - headerOffset;
  }

  /**
   * Taps on the bar are split at half the width into left and right soft keys and replayed as
   * synthetic key events. A press elsewhere while the menu is open selects the tapped row, paints
   * synchronously so the highlight shows, fires the command, and then closes the menu.
   */
  private void handleSoftKeyPointer(byte eventCode, int x, int y) {
    try {
      if (y > super.getHeight() - barHeight) {
	if (x < getWidth() / 2) {
	  if (eventCode == 1) {
	    keyPressed(leftKeyCode);
	  } else if (eventCode == 2) {
	    keyReleased(leftKeyCode);
	  }
	} else {
	  if (eventCode == 1) {
	    keyPressed(rightKeyCode);
	  } else if (eventCode == 2) {
	    keyReleased(rightKeyCode);
	  }
	}
      } else if (menuState > 0 && commandListener != null) {
	if (eventCode == 2) {
	  if (x > menuX && x < menuWidth + menuX &&
	      y > super.getHeight() - menuHeight - barHeight) {
	  }
	} else if (eventCode == 1) {
	  if (x > menuX && x < menuWidth + menuX &&
	      y > super.getHeight() - menuHeight - barHeight) {
	    // Row from the offset below the menu's top; e.g. a 320-pixel canvas, a 16-pixel bar and a
	    // 48-pixel menu put the top at 256, so a tap at y = 280 picks (280 - 256) / 16 = 1.
	    menuIndex = (y - (super.getHeight() - menuHeight - barHeight)) /
	      font.getHeight();
	    repaint();
	    serviceRepaints();
	    commandListener.commandAction((Command)menuCommands.elementAt(menuIndex), this);
	  }
	  menuState = 0;
	}
      }
      repaint();
      serviceRepaints();
    } catch (Throwable t) {
      Logger.error("XMX11XMX" + t.getClass().getName() + "XMX12XMX" + t.getMessage());
    }
  }

  /**
   * With an overlay, y is moved into widget coordinates by offset = getHeight() - widget height -
   * header; e.g. 282 - 120 - 20 = 142. A true result repaints the area from that offset down.
   * Without an overlay, the event goes to onPointer and false is returned whatever onPointer says.
   */
  private boolean dispatchPointer(byte eventCode, int x, int y, int startx, int starty) {
    if (!screenStack.isEmpty()) {
      Widget topWidget = CommandCanvas.peekScreen();
      int offset = getHeight() - topWidget.height - getHeaderOffset();
      if (topWidget.pointerEvent(eventCode, x, y - offset, pointerX, pointerY - offset)) {
	super.repaint(0, offset, getWidth(), getHeight());
	super.serviceRepaints();
	return true;
      }
      return false;
    }
    onPointer(eventCode, x, y, startx, starty);
    return false;
  }

  public boolean onPointer(byte eventCode, int x, int y, int startx, int starty) {
    return false;
  }

  public boolean hasPointerEvents() {
    return true;
  }
}
