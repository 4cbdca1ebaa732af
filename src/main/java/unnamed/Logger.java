/*
 * Keeps an in-app log that can be viewed on a full-screen canvas and posted over HTTP. The static
 * debug, info, warn and error calls all go through appendEntry, which stamps each message with a
 * clock time and the current thread. It adds the line to the shared entries vector, dropping the
 * oldest once 100 are held, and writes the same line to the record store and standard output. One
 * instance, made lazily by getInstance, reads stored records back when created, then draws and
 * scrolls the entries. setTarget must supply a URL and display before uploadLogs can post.
 */
package unnamed;

import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class Logger extends Canvas {
    private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static Logger instance;
    private static String appName;
    /**
     * Gates only the record-store write in saveRecord; the in-memory list and console output
     * ignore it.
     */
    private static boolean enabled = true;
    /**
     * Formatted lines, oldest first, shared by every static logging call and the viewer; loadStore
     * adds stored lines here too.
     */
    private static Vector entries = new Vector();
    /**
     * Index of the entry in the top row; keyPressed moves it only between 0 and entries.size() -
     * visibleRows.
     */
    private int scrollIndex = 0;
    /**
     * Pixel shift added to every line's x; it never rises above 0, so RIGHT slides text left to
     * reveal long lines and LEFT slides it back.
     */
    private int horizontalOffset = 0;
    Display display;
    private Displayable previous;
    private int visibleRows = 5;
    /**
     * uploadLogs appends the state as &st=, so this URL needs a query string of its own.
     */
    private String logUrl = null;
    private static final int MAX_ENTRIES = 100;

    /**
     * appendEntry saves the init line to the record store before loadStore enumerates it, so that
     * line also comes back as an OLD: entry.
     */
    private Logger(final String appName) {
        Logger.appName = appName;
        appendEntry("[INFO] ", "Logger Initialized");
        loadStore();
    }

    public void setTarget(String logUrl, Display display) {
        this.logUrl = logUrl;
        this.display = display;
    }

    /**
     * Creates the logger on the first call; a later non-null appName replaces the stored name,
     * while null keeps it.
     */
    public static Logger getInstance(final String appName) {
        if (instance == null) {
            instance = new Logger(appName);
        }
        if (appName != null) {
            Logger.appName = appName;
        }
        return instance;
    }

    public static void debug(final Object msg) {
        appendEntry("[DEBUG] ", msg);
    }

    public static void error(final Object msg) {
        appendEntry("[ERROR] ", msg);
    }

    public static void info(final Object msg) {
        appendEntry("[INFO] ", msg);
    }

    public static void warn(final Object msg) {
        appendEntry("[WARN] ", msg);
    }

    /**
     * Static, so logging works before any instance exists; a null message is logged as the text
     * null. The time is seconds since the epoch taken modulo a day, so it is UTC clock time: 45296
     * seconds into a day gives hour 12, and the remainder 2096 gives minute 34 and second 56,
     * producing [12:34:56] followed by the thread's toString, the type tag and the message.
     */
    private static void appendEntry(final String type, final Object msg) {
        Object msg2 = msg;
        if (msg == null) {
            msg2 = new String("null");
        }
        if (Logger.entries.size() >= MAX_ENTRIES) {
            Logger.entries.removeElementAt(0);
        }
        long m = System.currentTimeMillis() / 1000L;
        final StringBuffer b = new StringBuffer();
        b.append('[');
        String s = "";
        int k = (int)(m / 3600L) % 24;
        if (k < 10) {
            s = "0" + k + ':';
        }
        else {
            s = k + ":";
        }
        b.append(s);
        long secondsOfHour = m % 3600L;
        k = (int)secondsOfHour / 60;
        if (k < 10) {
            s = "0" + k + ':';
        }
        else {
            s = k + ":";
        }
        b.append(s);
        k = (int)(secondsOfHour % 60L);
        if (k < 10) {
            s = "0" + k;
        }
        else {
            s = String.valueOf(k);
        }
        b.append(s);
        b.append(']');
        b.append(Thread.currentThread().toString());
        b.append(String.valueOf(type) + msg2.toString());
        Logger.entries.addElement(b.toString());
        saveRecord(b.toString());
        System.out.println(b.toString());
    }

    /**
     * Shows the last page. A 320-pixel canvas with a 14-pixel font gives visibleRows = 320 / 16 -
     * 1 = 19; with 50 entries scrollIndex starts at 31, and fewer entries than rows clamp it to 0.
     */
    public void show(final Display d) {
        display = d;
        previous = d.getCurrent();

        setFullScreenMode(true);
        visibleRows = getHeight() / (font.getHeight() + 2) - 1;
        scrollIndex = entries.size() - visibleRows;
        if (scrollIndex < 0) {
            scrollIndex = 0;
        }
        d.setCurrent(instance);
    }

    public void paint(final Graphics g) {
        g.setFont(font);
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0);
        // The break comes after drawing, so up to visibleRows + 1 rows appear, the first one font
        // height below the top.
        for (int i = 0; i + scrollIndex < entries.size(); i++) {
            g.drawString((String)entries.elementAt(i + scrollIndex), 2 + horizontalOffset, (i + 1) * font.getHeight() +
                    2, Graphics.TOP | Graphics.LEFT);
            if (i >= visibleRows) {
                break;
            }
        }
        // Thumb size and place are proportional: height 320, 19 visible rows and 100 entries give
        // a 60-pixel thumb, and scrollIndex 50 puts its top at 160. When everything fits, the
        // thumb fills the bar.
        int thumbHeight = getHeight();
        int thumbY = 0;
        if (entries.size() > visibleRows) {
            thumbHeight = getHeight() * visibleRows / entries.size();
            thumbY = getHeight() * scrollIndex / entries.size();
        }
        g.setColor(255, 255, 255);
        g.fillRect(getWidth() - 5, 0, 5, getHeight());
        g.setColor(0);
        g.fillRect(getWidth() - 5, thumbY, 5, thumbHeight);
        g.drawString("Back", getWidth() - 6, getHeight() - 1, Graphics.RIGHT | Graphics.BOTTOM);
        g.drawString("Clear", 2, getHeight() - 1, Graphics.LEFT | Graphics.BOTTOM);
    }

    /**
     * UP and DOWN scroll one entry within range, LEFT and RIGHT shift 10 pixels, key 5 opens the
     * send dialog, and any other key returns to the previous screen.
     */
    public void keyPressed(int keyCode) {
        if (this.getGameAction(keyCode) == Canvas.DOWN) {
            if (scrollIndex + visibleRows < entries.size()) {
                ++scrollIndex;
            }
        }
        else if (this.getGameAction(keyCode) == Canvas.UP) {
            if (scrollIndex > 0) {
                --scrollIndex;
            }
        }
        else if (this.getGameAction(keyCode) == Canvas.LEFT) {
            if (horizontalOffset < 0) {
                horizontalOffset += 10;
            }
        }
        else if (this.getGameAction(keyCode) == Canvas.RIGHT) {
            horizontalOffset -= 10;
        }
        else if (keyCode == Canvas.KEY_NUM5 || this.getGameAction(keyCode) == Canvas.KEY_NUM5) {
            showSendDialog();
        }
        else {
            display.setCurrent(previous);
        }
        repaint();
    }

    /**
     * Opens and closes the store on each call. addRecord returns the new record's ID; once it
     * passes 100 the whole store is deleted and the next call starts an empty one. isOpen lets the
     * code after the catches close the store only when an exception hit between open and close.
     */
    static synchronized void saveRecord(final String logEntry) {
        if (!enabled) {
            return;
        }
        boolean isOpen = false;
        RecordStore logStore = null;
        try {
            logStore = RecordStore.openRecordStore("logStore", true);
            isOpen = true;

            final byte[] record = logEntry.getBytes();
            final int count = logStore.addRecord(record, 0, record.length);
            logStore.closeRecordStore();
            isOpen = false;
            if (count > MAX_ENTRIES) {
                deleteStore();
            }
        }
        catch (RecordStoreFullException ex) {
            System.out.println("RecordStoreFull");
            ex.printStackTrace();
        }
        catch (RecordStoreNotFoundException ex2) {
            System.out.println("RecordStoreNotFound");
            ex2.printStackTrace();
        }
        catch (RecordStoreException ex3) {
            System.out.println("RecordStoreE");
            ex3.printStackTrace();
        }
        if (isOpen) {
            try {
                logStore.closeRecordStore();
            }
            catch (RecordStoreNotOpenException ex4) {
                System.out.println("RecordStoreNotOpen");
                ex4.printStackTrace();
            }
            catch (RecordStoreException ex5) {
                System.out.println("RecordStoreE");
                ex5.printStackTrace();
            }
        }
    }

    public static void clearStore() {
        entries = new Vector();
        deleteStore();
    }

    /**
     * A missing store only prints a stack trace, so this can run before anything was saved.
     */
    private static synchronized void deleteStore() {
        try {
            RecordStore.deleteRecordStore("logStore");
        }
        catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        }
        catch (RecordStoreNotFoundException ex2) {
            ex2.printStackTrace();
        }
        catch (RecordStoreException ex3) {
            ex3.printStackTrace();
        }
    }

    /**
     * Prefixes each stored record with OLD: so earlier sessions' lines stand apart; bytes decode
     * with the platform default encoding, as getBytes in saveRecord encoded them.
     */
    private static void loadStore() {
        boolean isOpen = false;
        RecordStore logStore = null;
        try {
            logStore = RecordStore.openRecordStore("logStore", true);
            isOpen = true;
            
            final RecordEnumeration re = logStore.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                final String logEntry = new String(re.nextRecord());
                entries.addElement("OLD:" + logEntry);
            }
        }
        catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        }
        catch (RecordStoreNotFoundException ex2) {
            ex2.printStackTrace();
        }
        catch (RecordStoreException ex3) {
            ex3.printStackTrace();
        }
        if (isOpen) {
            try {
                logStore.closeRecordStore();
            }
            catch (RecordStoreNotOpenException ex4) {
                ex4.printStackTrace();
            }
            catch (RecordStoreException ex5) {
                ex5.printStackTrace();
            }
        }
    }

    public static Logger getInstance() {
        return getInstance(Logger.appName);
    }

    /**
     * Needs a display from setTarget or show, else it only logs an error. The TextInputListener
     * receives the send command, the note field and the screen to return to.
     */
    public void showSendDialog() {
        if (display == null) {
            appendEntry("[ERROR] ", "No display");
            return;
        }
        final Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        final Command sendCommand = new Command("Send", Command.SCREEN, 1);
        Displayable prevDisplay = display.getCurrent();

        final Form f = new Form("Send Log");
        final TextField tf = new TextField("Note", "", 255, TextField.ANY);

        f.append("Add a note if desired");
        f.append(tf);

        f.addCommand(sendCommand);
        f.addCommand(cancelCommand);

        display.setCurrent(f);
        f.setCommandListener(new TextInputListener(this, sendCommand, tf, prevDisplay));
    }

    public void sendLogs() {
        sendLogsAsync(null);
    }

    /**
     * Runs a DeferredCall holding this logger and the state on a new thread, so the caller returns
     * at once.
     */
    public void sendLogsAsync(final String state) {
        final DeferredCall d = new DeferredCall(this, state);
        new Thread(d).start();
    }

    /**
     * With no display it returns silently; with no URL it shows an error alert. writeUTF gives
     * each string a two-byte length prefix: optional app header, platform name, then entries
     * numbered from 0. On failure the streams are closed first, then the exception is logged both
     * as itself and by class and message.
     */
    public void uploadLogs(final String state) {
        if (logUrl == null || display == null) {
            if (display == null) {
                return;
            }
            display.setCurrent( new Alert("Error", "No destination defined", null, AlertType.ERROR), display.getCurrent());
            return;
        }
        HttpConnection conn = null;
        DataOutputStream dos = null;
        try {
            System.out.println("Sending logs");
            conn = (HttpConnection)Connector.open(logUrl + ((state != null) ? ("&st=" + state) : ""),
                    Connector.READ_WRITE);
            conn.setRequestMethod("POST");
            dos = conn.openDataOutputStream();

            if (appName != null) {
                dos.writeUTF("Logs from App:\n");
                dos.writeUTF(appName + "\n");
            }
            dos.writeUTF(System.getProperty("microedition.platform") + "\n");
            for (int i = 0; i < entries.size(); ++i) {
                dos.writeUTF(i + " " + entries.elementAt(i) + "\n");
            }
            dos.close();
            conn.getResponseCode(); // the request goes out once its response is read
            conn.close();
            appendEntry("[INFO] ", "Logs sent");
            display.setCurrent( new Alert("OK", "Logs sent", null, AlertType.INFO), display.getCurrent());
        }
        catch (Exception ex) {
            try {
                if (dos != null) {
                    dos.close();
                }
                if (conn != null) {
                    conn.close();
                }
            }
            catch (Exception ex2) {
            }
            appendEntry("[ERROR] ", ex);
            ex.printStackTrace();
            appendEntry("[INFO] ", "Log sending failed cause: " + ex.getClass().getName() + " " + ex.getMessage());
            display.setCurrent( new Alert("Error", "Log sending failed to " + logUrl + " cause: " + ex.getClass().getName() + " " + ex.getMessage(), null, AlertType.ERROR), display.getCurrent());
        }
    }
}
