/*
 * Settings canvas showing seven boolean options as a scrollable checkbox list. The values are
 * copied from EqualizerSettings when the screen is built and written back only by the save
 * command. Keys (through onUnhandledKey) and pointer events move the selection and toggle values.
 * A seven-key sequence, once completed, is consumed with no other effect. A single commandAction
 * serves both this screen and the panels it pushes on the CommandCanvas screen stack (equalizer,
 * message panels, download form), and checks first whether an EqualizerPanel is on top. It starts
 * upgrade checks and skin downloads on new threads, opens URLs with platformRequest, and sets up a
 * VservManager end ad guarded by a static flag.
 */
package unnamed;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;
import fi.roosterdesigns.j2me.mp3player.VservManager;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class SettingsScreen extends CommandCanvas implements CommandListener
{

    /**
     * Builds the commands and option arrays, snapshots the current settings into optionValues,
     * starts the help timer and registers the commands.
     */
    public SettingsScreen()
    {
        itemFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        closeRequested = false;
        checkUpgradesCommand = new Command("Check for Upgrades", 1, 4);
        downloadCommand = new Command("Download", 1, 4);
        retryCommand = new Command("Retry", 1, 4);
        sendLogsCommand = new Command("Send Logs", 1, 3);
        getSkinCommand = new Command("Get Skin", 1, 4);
        removeSkinCommand = new Command("Remove Skin", 1, 4);
        // optionNames, optionDescriptions and optionValues are parallel: index i means the same
        // option in each. The constructor and the save branch of commandAction map indices 0-6 to
        // the same EqualizerSettings fields and flags, so reordering one means reordering all.
        optionNames = (new String[] {
            "Random", "Repeat", "Allow Duplicates", "Show File Names", "Use ID3 Tags", "Allow Auto Rename", "Album Art"
        });
        optionDescriptions = (new String[] {
            "If enabled, player will randomly play songs from the selected playlists", "If enabled, player will play till the end of time if there are any active playlists", "If enabled, will allow duplicates of one track to be inserted to a single playlist", "If enabled, player will show file name instead of possible meta information", "If enabled, player will try to read ID3 meta information from mp3 files", "Allow player to rename files without confirmation if failing to open otherwise", "Use album art if available in ID3 tag or in the directory containing the media"
        });
        selectedIndex = 0;
        firstVisibleIndex = 0;
        // Key codes matched one per unhandled key press by onUnhandledKey; keyIndex is the
        // position of the next expected code.
        keySequence = (new int[] {
            55, 54, 54, 55, 56, 51, 55
        });
        keyIndex = 0;
        setHeader("Settings");
        timer = new Timer();
        scheduleHelpTask();
        // Sized from optionNames so the indices line up.
        optionValues = new boolean[optionNames.length];
        optionValues[0] = EqualizerSettings.shuffleEnabled;
        optionValues[1] = EqualizerSettings.repeatEnabled;
        optionValues[2] = EqualizerSettings.allowDuplicates;
        optionValues[3] = EqualizerSettings.showFileNames;
        optionValues[4] = EqualizerSettings.useId3Tags;
        // Options 5 and 6 are stored as option flags 1 and 4 rather than as fields; the save
        // branch writes the same flag numbers.
        optionValues[5] = EqualizerSettings.isOptionSet(1);
        optionValues[6] = EqualizerSettings.isOptionSet(4);
        addCommand(checkUpgradesCommand);
        addCommand(CommandSet.backCommand);
        addCommand(CommandSet.saveCommand);
        addCommand(getSkinCommand);
        if(Theme.skinLoaded)
            addCommand(removeSkinCommand);
        addCommand(sendLogsCommand);
        // Row height is the larger of the font height and the checked icon height, plus 2 pixels;
        // a 12 px font and a 16 px icon give 18.
        rowHeight = itemFont.getHeight() + 2;
        if(Theme.checkedIcon.getHeight() + 2 > rowHeight)
            rowHeight = Theme.checkedIcon.getHeight() + 2;
        try
        {
            // Probes for the AMMS equalizer class. Catching Throwable covers both a missing class
            // and linkage errors, and in that case equalizerCommand stays null and is never added.
            Class.forName("javax.microedition.amms.control.audioeffect.EqualizerControl");
            equalizerCommand = new Command("Equalizer", 1, 2);
            addCommand(equalizerCommand);
        }
        catch(Throwable e) { }
        setCommandListener(this);
    }

    /**
     * Creates a new StartupTask on every call because a TimerTask cannot be scheduled twice. It
     * fires once, 4000 ms later, on the screen's single Timer.
     */
    private void scheduleHelpTask()
    {
        helpTask = new StartupTask(this);
        timer.schedule(helpTask, 4000L);
    }

    /**
     * Any key cancels a pending help task. The method returns false in every case, so it never
     * reports the key as handled.
     */
    public final boolean handleKey(int keyCode)
    {
        if(helpTask != null)
        {
            helpTask.cancel();
            helpTask = null;
        }
        return false;
    }

    protected final void onUnhandledKey(int keyCode)
    {
        // A matching key advances keyIndex and a mismatch resets it to 0. The mismatching key is
        // not retried as a fresh start: after 55, 54 have matched, pressing 55 (where 54 is
        // expected) leaves keyIndex at 0, not 1.
        if(keyCode == keySequence[keyIndex])
            keyIndex++;
        else
            keyIndex = 0;
        boolean doLogin;
        // Once all seven codes have matched, the matcher restarts from 0.
        if(keyIndex == keySequence.length)
        {
            keyIndex = 0;
            doLogin = true;
        } else
        {
            doLogin = false;
        }
        // The key press that completes the sequence is consumed
        if(doLogin)
            return;
        // The help task is rescheduled only when no pushed screen is on top and the key is not
        // FIRE.
        int action = getGameAction(keyCode);
        if(CommandCanvas.peekScreen() == null && action != Canvas.FIRE)
            scheduleHelpTask();
        // Scrolls one row when the selected row's offset passes the canvas height. With height 100
        // and rowHeight 18, moving to index 6 gives 108 > 100, so firstVisibleIndex becomes 1.
        if(action == Canvas.DOWN && selectedIndex < optionNames.length - 1)
        {
            selectedIndex++;
            if(getHeight() < rowHeight * selectedIndex)
                firstVisibleIndex++;
        } else
        if(action == Canvas.UP && selectedIndex > 0)
        {
            // Scrolls back when the selection moves above the first visible row.
            selectedIndex--;
            if(firstVisibleIndex > selectedIndex)
                firstVisibleIndex--;
        } else
        if(action == Canvas.FIRE)
        {
            optionValues[selectedIndex] = !optionValues[selectedIndex];
            // Turning on option 4 (Use ID3 Tags) pushes a warning whose only command is
            // inputCodeCommand, which commandAction handles by popping the warning.
            if(selectedIndex == 4 && optionValues[selectedIndex])
            {
                MessagePanel warning = new MessagePanel("Enabling ID3 tags can significantly slow down adding files to playlists", getWidth() * 4 / 5, getHeight() / 2);
                warning.setCommands(CommandSet.inputCodeCommand, null);
                warning.setCommandListener(this);
                CommandCanvas.pushScreen(warning);
            }
        }
        // Repaints after every key that passes the sequence check, including keys that change
        // nothing.
        repaint();
    }

    /**
     * Row i is drawn at y = 3 + (i - firstVisibleIndex) * rowHeight, with the icon 1 px below the
     * row top and the text centred by textOffset. For example, rowHeight 18 and font 12 give
     * textOffset 3, so row 2 starts at y 39 and its text at y 42.
     */
    protected final void paintContent(Graphics g)
    {
        g.setColor(Theme.backgroundColor);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(Theme.textColor);
        g.setFont(itemFont);
        int textOffset = (rowHeight - itemFont.getHeight()) / 2;
        for(int index = firstVisibleIndex; index < optionNames.length; index++)
        {
            if(index == selectedIndex)
            {
                // The highlight is filled before the icon and text are drawn, then the text colour
                // is restored.
                g.setColor(Theme.highlightColor);
                g.fillRect(0, 3 + (index - firstVisibleIndex) * rowHeight, getWidth(), rowHeight);
                g.setColor(Theme.textColor);
            }
            g.drawImage(optionValues[index] ? Theme.checkedIcon : Theme.uncheckedIcon, 1, 3 + (index - firstVisibleIndex) * rowHeight + 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(optionNames[index], 2 + Theme.checkedIcon.getWidth(), 3 + (index - firstVisibleIndex) * rowHeight + textOffset, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Each command is matched by identity in a fixed order, and break label0 leaves after the
     * first matching branch. An EqualizerPanel on top takes every command, so the checks for this
     * screen's own commands run only when it is absent.
     */
    public final void commandAction(Command c, Displayable d)
    {
label0:
        {
            Object currentScreen;
            if((currentScreen = CommandCanvas.peekScreen()) instanceof EqualizerPanel)
            {
                if(c == CommandSet.saveCommand)
                {
                    // peekScreen() and currentScreen are the same object here. The save command
                    // stores its band levels and enabled flag and persists them. Any other command
                    // only pops the panel.
                    EqualizerSettings.bandLevels = ((EqualizerPanel)CommandCanvas.peekScreen()).bandLevels;
                    EqualizerSettings.setOptionFlag(2, ((EqualizerPanel)currentScreen).enabled);
                    EqualizerSettings.save();
                }
                CommandCanvas.popScreen();
                break label0;
            }
            if(c == CommandSet.backCommand)
            {
                // Back leaves without writing optionValues, so unsaved toggles are lost.
                Mp3Player.instance.returnToMain();
                break label0;
            }
            if(c == CommandSet.saveCommand)
            {
                // Writes all seven values back with the constructor's index mapping, persists
                // them, then returns to the main screen.
                EqualizerSettings.shuffleEnabled = optionValues[0];
                EqualizerSettings.repeatEnabled = optionValues[1];
                EqualizerSettings.allowDuplicates = optionValues[2];
                EqualizerSettings.showFileNames = optionValues[3];
                EqualizerSettings.useId3Tags = optionValues[4];
                EqualizerSettings.setOptionFlag(1, optionValues[5]);
                EqualizerSettings.setOptionFlag(4, optionValues[6]);
                EqualizerSettings.save();
                Mp3Player.instance.returnToMain();
                break label0;
            }
            if(c == equalizerCommand)
            {
                // The panel is sized 5/6 of the width and 4/6 of the height; a 240x320 canvas
                // gives 200x213.
                EqualizerPanel panel = new EqualizerPanel("Equalizer", getWidth() * 5 / 6, getHeight() * 4 / 6, this);
                panel.setCommands(CommandSet.saveCommand, CommandSet.backCommand);
                panel.setCommandListener(this);
                CommandCanvas.pushScreen(panel);
                break label0;
            }
            if(c == sendLogsCommand)
            {
                Logger.getInstance().showSendDialog();
                break label0;
            }
            // Dismisses the top panel, which is either the ID3 warning or the notice from
            // isGetJarCopy.
            if(c == CommandSet.inputCodeCommand)
            {
                CommandCanvas.popScreen();
                break label0;
            }
            // For a copy detected by isGetJarCopy, a notice is shown instead of the check.
            // Otherwise UpgradeChecker runs on a new thread, off the event thread.
            if(c == checkUpgradesCommand || c == retryCommand)
            {
                if(isGetJarCopy())
                    break label0;
                (new Thread(new UpgradeChecker(this))).start();
                break label0;
            }
            if(c == CommandSet.yesCommand)
            {
                MessagePanel panel;
                // Casts the top screen to MessagePanel, so a yes command with any other screen on
                // top throws ClassCastException. Only index 1280 opens a URL.
                if((panel = (MessagePanel)CommandCanvas.peekScreen()).getIndex() == 1280)
                {
                    javax.microedition.midlet.MIDlet midlet;
                    midlet = Mp3Player.instance;
                    try
                    {
                        // Adds "&no_sign=true" to ServerClient.lastResponse when the application
                        // descriptor has no MIDlet-Certificate-1-1 property.
                        if(midlet.getAppProperty("MIDlet-Certificate-1-1") == null)
                            midlet.platformRequest((new StringBuffer()).append(ServerClient.lastResponse).append("&no_sign=true").toString());
                        else
                            midlet.platformRequest(ServerClient.lastResponse);
                        vservMidlet = midlet;
                        // Static flag: once it is set, later requests skip building another
                        // VservManager, and nothing in this class clears it. On success the panel
                        // stays on top.
                        if(isEndInstanceRunning)
                            break label0;
                        isEndInstanceRunning = true;
                        // Builds the string configuration table handed to VservManager for the end
                        // ad.
                        configHashTable = new Hashtable();
                       
                        configHashTable.put("staticAdOnlyOnFailure", "false");
                        configHashTable.put("zoneId", "YOUR_ZONE_ID");
                        configHashTable.put("viewMandatory", "true");
                        configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
                        configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                        configHashTable.put("staticAdPosition", "0");
                        configHashTable.put("staticAdTemplate", "staticAd_end.txt");
                        configHashTable.put("showAds", "true");
                        (new VservManager(vservMidlet, configHashTable)).showAtEnd();
                        break label0;
                    }
                    catch(ConnectionNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    catch(SecurityException e) { }
                }
                // Reached for any index other than 1280, or when platformRequest throws
                // ConnectionNotFoundException or SecurityException; the panel is then removed.
                CommandCanvas.removeScreen(panel);
                break label0;
            }
            if(c == getSkinCommand)
            {
                // The progress panel is built before the copy check and is dropped when the notice
                // is shown instead.
                MessagePanel panel = new MessagePanel("Fetcing skin...\nOpening Connection", getWidth() * 5 / 6, getHeight() * 3 / 6);
                if(isGetJarCopy())
                break label0;
                panel.setCommands(CommandSet.cancelCommand, null);
                panel.setCommandListener(this);
                // The panel gets this screen as its data and only a cancel command, then
                // SkinDownloadTask runs on a new thread with both screen and panel.
                panel.setData(this);
                CommandCanvas.pushScreen(panel);
                (new Thread(new SkinDownloadTask(this, panel))).start();
                break label0;
            }
            if(c == removeSkinCommand)
            {
                // Resets the theme and removes this command; getSkinCommand stays so another skin
                // can be fetched.
                Theme.resetSkin();
                removeCommand(removeSkinCommand);
                break label0;
            }
            if(c == CommandSet.noCommand)
            {
                CommandCanvas.popScreen();
                break label0;
            }
            if(c == CommandSet.exitCommand)
            {
                // exitCommand is offered by the dialog that dismissOrFire builds.
                Mp3Player.instance.shutdown();
                break label0;
            }
            if(c == CommandSet.cancelCommand)
            {
                // Both flags are set before the progress panel is popped. closeRequested is never
                // cleared in this class.
                closeRequested = true;
                Theme.fetchActive = false;
                CommandCanvas.popScreen();
                break label0;
            }
            // Works in two phases. Pressed while the credentials form is on top, it reads fields 0
            // and 1 and opens the download URL. Pressed anywhere else (the notice), it pops that
            // screen and pushes a two-field form whose primary command is this same
            // downloadCommand, so the next press takes the first phase.
            if(c == downloadCommand)
            {
                Object parent;
                if((parent = CommandCanvas.peekScreen()) instanceof FieldForm)
                {
                    javax.microedition.midlet.MIDlet midlet;
                    FieldForm dialog = (FieldForm)parent;

                    String username = dialog.getFieldText(0);
                    String password = dialog.getFieldText(1);
                    midlet = Mp3Player.instance;
                    String baseUrl = (((Mp3Player) (parent =Mp3Player.instance)).adManager).production;
                    // The URL is baseUrl + "/rd.jad?un=" + encoded user + "&pw=" + encoded
                    // password. The logged copy replaces the password with ***.
                    String url = (new StringBuffer()).append(baseUrl).append("/rd.jad?un=").append(encodeQueryValue(username)).append("&pw=").append(encodeQueryValue(password)).toString();
                    Logger.debug((new StringBuffer()).append("XMX132XMX").append(baseUrl).append("/rd.jad?un=").append(encodeQueryValue(username)).append("&pw=***").toString());
                    try
                    {
                        if(midlet.getAppProperty("MIDlet-Certificate-1-1") == null)
                            midlet.platformRequest((new StringBuffer()).append(url).append("&no_sign=true").toString());
                        else
                            midlet.platformRequest(url);
                        vservMidlet = midlet;
                        if(isEndInstanceRunning)
                            break label0;
                        isEndInstanceRunning = true;
                        configHashTable = new Hashtable();
                     
                        configHashTable.put("staticAdOnlyOnFailure", "false");
                        configHashTable.put("zoneId", "YOUR_ZONE_ID");
                        configHashTable.put("viewMandatory", "true");
                        configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
                        configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                        configHashTable.put("staticAdPosition", "0");
                        configHashTable.put("staticAdTemplate", "staticAd_end.txt");
                        configHashTable.put("showAds", "true");
                        (new VservManager(vservMidlet, configHashTable)).showAtEnd();
                        break label0;
                    }
                    catch(ConnectionNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    catch(SecurityException e)
                    {
                        // Every outcome of this phase, including success and
                        // ConnectionNotFoundException, leaves the form on top.
                        break label0;
                    }
                    break label0;
                }
                CommandCanvas.popScreen();
                parent = this;
                FieldForm dialog;
                (dialog = new FieldForm("Download", ((SettingsScreen) (parent)).getWidth() * 5 / 6, (((SettingsScreen) (parent)).getHeight() * 4) / 6, 2, new String[] {
                    "Username", "Password"
                })).setCommandListener(((CommandListener) (parent)));
                dialog.setCommands(((SettingsScreen) (parent)).downloadCommand, CommandSet.cancelCommand);
                CommandCanvas.pushScreen(dialog);
            }
        }
    }

    /**
     * Builds the revoked-rights dialog but does not push it; the caller must. Retry reruns the
     * upgrade-check branch, and exit calls shutdown.
     */
    public final MessagePanel dismissOrFire()
    {
        MessagePanel dialog;
        (dialog = new MessagePanel("Your usage rights have been revoked!", getWidth() * 4 / 5, getHeight() / 2)).setCommands(retryCommand, CommandSet.exitCommand);
        dialog.setCommandListener(this);
        return dialog;
    }

    /**
     * Percent-encodes the UTF-8 bytes of value, keeping letters, digits and -_.~ as they are. For
     * example, "a b" becomes "a%20b" and "é" (bytes C3 A9) becomes "%C3%A9". If UTF-8 is
     * unsupported, the platform default encoding is used. value must not be null.
     */
    private static String encodeQueryValue(String value)
    {
        byte[] bytes;
        try
        {
            bytes = value.getBytes("UTF-8");
        }
        catch(java.io.UnsupportedEncodingException e)
        {
            bytes = value.getBytes();
        }
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < bytes.length; i++)
        {
            // Masking with 0xff makes the byte unsigned, so ch >> 4 and ch & 0xf each index 0-15
            // into the hex digit string.
            int ch = bytes[i] & 0xff;
            if((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '-' || ch == '_' || ch == '.' || ch == '~')
            {
                sb.append((char)ch);
            } else
            {
                sb.append('%');
                sb.append("0123456789ABCDEF".charAt(ch >> 4));
                sb.append("0123456789ABCDEF".charAt(ch & 0xf));
            }
        }
        return sb.toString();
    }

    /**
     * Builds a String from adManager.rsaJson and compares it with a fixed marker. On a match it
     * pushes a notice offering inputCodeCommand (dismiss) and downloadCommand, then returns true
     * so the caller skips its own action.
     */
    private boolean isGetJarCopy()
    {
        String key;
        Mp3Player mp3player;
        
        if((key = new String((mp3player = Mp3Player.instance).adManager.rsaJson)).equals("getjarglassplayer"))
        {
            MessagePanel panel = new MessagePanel("Fetcing skin...", getWidth() * 5 / 6, getHeight() * 3 / 6);
            panel.setText("This copy is downloaded from GetJar, you need to get your self demo user name and password from http://media.example/player/ to use this feature");
            panel.setCommands(CommandSet.inputCodeCommand, downloadCommand);
            panel.setCommandListener(this);
            CommandCanvas.pushScreen(panel);
            return true;
        }
        return false;
    }

    /**
     * Maps y to a row as (y - 3) / rowHeight + firstVisibleIndex: with rowHeight 18, y 40 and no
     * scroll, the result is row 2. Integer division truncates toward zero, so y 1 maps to row 0,
     * not -1. Type 1 selects the row. Type 2 toggles only the row that is already selected, and
     * unlike FIRE it shows no ID3 warning.
     */
    public final boolean onPointer(byte type, int x, int y, int touches, int surface)
    {
        int pointerIndex;
        if(optionValues.length > (pointerIndex = (y - 3) / rowHeight + firstVisibleIndex) && pointerIndex > -1)
        {
            if(type == 1)
                selectedIndex = pointerIndex;
            else
            if(type == 2 && selectedIndex == pointerIndex)
                optionValues[pointerIndex] = !optionValues[pointerIndex];
            repaint();
            return true;
        } else
        {
            return false;
        }
    }

    private Font itemFont;
    boolean closeRequested;
    private Command checkUpgradesCommand;
    private Command downloadCommand;
    private Command retryCommand;
    private Command equalizerCommand;
    private Command sendLogsCommand;
    private Command getSkinCommand;
    Command removeSkinCommand;
    private String optionNames[];
    private boolean optionValues[];
    String optionDescriptions[];
    /**
     * Index into the option arrays, kept within 0 to length - 1 by the key and pointer handlers.
     */
    int selectedIndex;
    private int firstVisibleIndex;
    private Timer timer;
    /**
     * Pending one-shot help task, or null after a key has cancelled it.
     */
    private TimerTask helpTask;
    private int rowHeight;
    private int keySequence[];
    private int keyIndex;
     /**
      * These three are static, so they are shared by every SettingsScreen instance; the end ad is
      * set up at most once while the class stays loaded.
      */
     static Hashtable configHashTable;
     static MIDlet vservMidlet;
     static boolean isEndInstanceRunning;
}
