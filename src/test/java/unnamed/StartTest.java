/*
 * Checks two start-up paths of the MIDlet in the emulator: a boot from a device home whose record
 * store already holds a saved settings record, and loading GraphicsUtil while the
 * microedition.platform property is unset. The first test serializes the settings field by field,
 * wraps them in the emulator's RecordStoreImpl and writes that store as a file under the home. It
 * then boots and checks the main screen, its tab count and the EqualizerSettings statics. The
 * second defines GraphicsUtil again in a fresh class loader so that its static initialization runs
 * without the property, then restores the property.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Test;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;

/** J1: the start, with settings saved by an earlier run. */
public class StartTest {
    @Test
    public void startsOnTheTabbedMainScreenWithTheSavedSettings() throws Exception {
        File home = Files.createTempDirectory("device").toFile();
        // The record is just these values in sequence, so their order and types must match what
        // the MIDlet reads back; dropping or reordering one shifts every later value.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(80); // volume
        out.writeBoolean(false); // shuffle
        out.writeBoolean(true); // repeat
        out.writeBoolean(true); // allow duplicates
        out.writeBoolean(true); // show file names
        out.writeBoolean(false); // use ID3 tags
        out.writeBoolean(false);
        out.writeInt(0); // favorites
        out.writeLong(0);
        out.writeBoolean(false);
        out.writeInt(4); // option flags: album art
        out.writeInt(0);
        out.writeInt(1); // hidden flags: "Added 1 file" message
        out.writeInt(0); // equalizer levels
        // the emulator's file record store of a suite started by its class name
        File suite = new File(home, ".microemulator/suite-null");
        suite.mkdirs();
        // The in-memory store only builds the record; write() then serializes it into the file
        // that boot reads from the suite folder.
        RecordStoreImpl store = new RecordStoreImpl(new MemoryRecordStoreManager(), "mp3settings");
        store.setOpen(true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        try (DataOutputStream file = new DataOutputStream(new FileOutputStream(new File(suite, "mp3settings.rs")))) {
            store.write(file);
        }

        // Boot has to come after the file is written, since the settings are read from the home at
        // start.
        Device.boot(home);

        MainScreen main = (MainScreen) Device.current();
        assertTrue(main.isCurrentTab(Mp3Player.instance.eventHandler));
        assertEquals(3, countTabs(main));
        assertEquals(80, EqualizerSettings.volume);
        assertTrue(EqualizerSettings.repeatEnabled && EqualizerSettings.showFileNames);
        assertTrue(EqualizerSettings.isOptionSet(4));
        // Hidden flag 1 was written as set, so isNotHidden(1) must be false.
        assertTrue(!EqualizerSettings.isNotHidden(1));
    }

    /** A phone that names no platform: the drawing helpers still load. */
    @Test
    public void drawsOnAPhoneThatNamesNoPlatform() throws Exception {
        String platform = System.clearProperty("microedition.platform");
        try {
            URL[] path = {new File("target/classes").toURI().toURL()};
            // Passing true to forName runs GraphicsUtil's static initializers. The loader defines
            // only that class itself from target/classes through findClass and delegates every
            // other name, so a fresh copy is initialized while the property is unset.
            Class.forName(GraphicsUtil.class.getName(), true, new URLClassLoader(path, StartTest.class.getClassLoader()) {
                protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                    return name.equals(GraphicsUtil.class.getName()) ? findClass(name) : super.loadClass(name, resolve);
                }
            });
        } finally {
            // clearProperty returned the old value, or null if there was none, so the property is
            // put back only when it existed.
            if (platform != null) {
                System.setProperty("microedition.platform", platform);
            }
        }
    }

    /**
     * Reads TabbedScreen's private tabs array by reflection and counts its non-null slots; for
     * example, an array of four with three tabs set gives 3.
     */
    private static int countTabs(MainScreen main) throws Exception {
        java.lang.reflect.Field tabs = TabbedScreen.class.getDeclaredField("tabs");
        tabs.setAccessible(true);
        int n = 0;
        for (Object tab : (Object[]) tabs.get(main)) {
            n += tab != null ? 1 : 0;
        }
        return n;
    }
}
