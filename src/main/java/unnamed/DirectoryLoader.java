/*
 * Lists a directory for the browser on its own thread. When the current path is the root, it lists
 * the file system roots. Otherwise it opens the directory through a FileConnection and puts a
 * parent entry first. Names go into browser.entries at the slots findInsertIndex picks, and the
 * media commands are shown only when some entry has a known media extension. Failures push a
 * message panel instead, and the browser is repainted on every path.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

final class DirectoryLoader implements Runnable {

  final private AppStrings browser;


  DirectoryLoader(AppStrings browser) {
    this.browser = browser;
  }

  public final void run() {
    FileConnection fc = null;
    try {
      Enumeration fileList;
      // A new Vector on each run, so names from the previous directory never mix in.
      browser.entries = new Vector();
      boolean mediaFound = false; //Media Files Detect
      Logger.debug("XMX22XMX" + browser.currentPath);
      // Both spellings of the root list the roots, and Back is removed because there is nothing
      // above them.
      if (AppStrings.separator.equals(browser.currentPath) || browser.currentPath.equals("file:///")) {
        Logger.debug("XMX23XMX");
        fileList = FileSystemRegistry.listRoots();
        browser.removeCommand(browser.cmdBack);
      } else {
        if (browser.currentPath.startsWith("file:///")) {
          fc = (FileConnection) Connector.open(browser.currentPath, Connector.READ);
        } else {
           fc = (FileConnection) Connector.open("file:///" + browser.currentPath, Connector.READ);
        }
        String s = "[" + fc.getURL() + ", " + fc.exists() + ", " + fc.isDirectory() + ", " + fc.canRead() + "]";
        Logger.debug("XMX24XMX" + s);
        // Replaced by the connection's URL so that later path building starts from the form the
        // API returned.
        browser.currentPath = fc.getURL();
        fileList = fc.list();
        browser.entries.addElement(new String(browser.parentDirName));
        browser.addCommand(browser.cmdBack);
      }
      while (fileList.hasMoreElements()) {
        String e = (String) fileList.nextElement();
        // A non-zero type marks a known media extension, and one match is enough.
        if (mediaFound == false && MediaTypes.typeOfExtension(e) != 0) {
          mediaFound = true;
        }
        int index;
        // The name is lower-cased so ordering ignores case; -1 sends the name to the end.
        if ((index = browser.findInsertIndex(e.toLowerCase())) != -1) {
          browser.entries.insertElementAt(e, index);
        } else {
          browser.entries.addElement(e);
        }
      }

      if (fc != null && fc.isOpen()) {
        fc.close();
      }

      if (mediaFound) {
        browser.addCommand(browser.cmdAdd);
        browser.addCommand(browser.cmdOpen);
        browser.addCommand(browser.cmdAddToNewList);
        browser.addCommand(browser.cmdAddAll);
        browser.addCommand(browser.cmdAddAsList);
      } else {
        browser.removeCommand(browser.cmdAdd);
        browser.removeCommand(browser.cmdOpen);
        browser.removeCommand(browser.cmdAddToNewList);
        browser.removeCommand(browser.cmdAddAll);
        browser.removeCommand(browser.cmdAddAsList);
      }

      // Reached only after a full listing; the catch blocks leave these fields as they were.
      browser.selectedIndex = 0;
      browser.topIndex = 0;
      browser.loading = false;
    } catch (SecurityException se) {
        // Raised when file access is denied. The panel offers only an exit command and is five
        // sixths of the screen width and half its height.
        MessagePanel wid = new MessagePanel("You need to allow access to file system! \nGo to http://support.example/helpme/ for help if unsure what to do.", (CanvasItem.getScreenWidth() * 5) / 6, (CanvasItem.getScreenHeight() * 3) / 6);
        wid.setCommands(null, CommandSet.exitCommand);
        wid.setData(browser);
        wid.setCommandListener(browser);
        CommandCanvas.pushScreen(wid);
    } catch (Throwable e) {
      MessagePanel wid = new MessagePanel("Can't open directory", (CanvasItem.getScreenWidth() * 5) / 6, (CanvasItem.getScreenHeight() * 3) / 6);
      wid.setIndex(1536);
      wid.setCommands(CommandSet.okCommand, null);
      wid.setData(browser);
      wid.setCommandListener(browser);
      CommandCanvas.pushScreen(wid);
      Logger.error("XMX25XMX" + e.getMessage());
      Logger.error(e);
      e.printStackTrace();
    } finally {
      try {
        if (fc != null) {
          fc.close();
        }
      } catch (Exception ex) {
      }
    }
    Logger.debug("XMX26XMX" + browser.entries.size());
    // Also repaints after a failure, drawing whatever entries were added before it.
    browser.repaint();
  }
}
