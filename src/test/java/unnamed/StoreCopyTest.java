/*
 * Drives Get Skin on a copy that the MIDlet treats as a store copy. It writes a /data resource
 * into the test classes directory and takes the key bytes from the first constant loaded in
 * SettingsScreen.isGetJarCopy, read from its bytecode with ASM. After booting, it walks the
 * Settings menu to Get Skin, fills the Username and Password form and presses Download. It then
 * waits for a logged platform request whose URL carries the escaped credentials, and checks that
 * the MIDlet was ended. The file is deleted straight after boot, so the MIDlet must read it during
 * boot.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Test;
import org.microemu.log.Logger;
import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;

/** J23: a copy whose /data key block marks a store copy asks for a login before Get Skin. */
public class StoreCopyTest {
    @Test
    public void getSkinOnAStoreCopyLogsInThroughThePlatform() throws Exception {
        // this JVM's own /data, in the test classes ahead of the MIDlet's, while the MIDlet reads it
        File data = new File(new File(StoreCopyTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The key is written as an int length followed by its UTF-8 bytes.
        byte[] key = storeCopyKey().getBytes("UTF-8");
        out.writeInt(1);
        out.writeInt(key.length);
        out.write(key);
        out.writeInt(0); // signature
        out.writeInt(0); // skipped block
        // Each string is written with writeUTF; the first is the base of the URL that the platform
        // request later shows.
        for (String s : new String[] {"http://media.example/player", "upgrade", "logs", "verify", "session=demo"}) {
            out.writeUTF(s);
        }
        Files.write(data.toPath(), bytes.toByteArray());
        try {
            // Confirms that /data resolves to this file rather than the MIDlet's own, which holds
            // only if the test classes come first on the class path.
            assertEquals(data.toURI().toURL(), Mp3Player.class.getResource("/data"));
            Device.boot();
        } finally {
            // Deleted in finally so that no other test boots with this key block, even if boot
            // throws.
            data.delete();
        }
        List<String> messages = new Vector<String>();
        // The appender is added after boot, so only messages from the menu steps on are collected;
        // a Vector keeps the appends and waitFor's reads synchronized.
        Logger.addAppender(event -> messages.add(event.getMessage()));

        Device.key(-6); // Settings
        Device.waitFor("Settings", () -> Device.current() instanceof SettingsScreen);
        SettingsScreen settings = (SettingsScreen) Device.current();
        Device.key(-7);
        // Presses DOWN once for each command listed before Get Skin, which assumes the menu opens
        // on its first entry; if no label matches, elementAt eventually throws.
        for (int i = 0; !"Get Skin".equals(((Command) settings.menuCommands.elementAt(i)).getLabel()); i++) {
            Device.game(Canvas.DOWN);
        }
        Device.game(Canvas.FIRE);
        Widget panel = Device.panel();
        assertTrue(panel instanceof MessagePanel);
        assertEquals("Ok", panel.leftCommand.getLabel());
        assertEquals("Download", panel.rightCommand.getLabel());

        Device.key(-7); // Download
        FieldForm form = (FieldForm) Device.panel();
        assertEquals("Username", form.labels[0]);
        assertEquals("Password", form.labels[1]);
        form.setFieldText(0, "me"); // typing is J24's
        form.setFieldText(1, "p w");
        Device.game(Canvas.DOWN);
        assertEquals("Download", form.leftCommand.getLabel());
        Device.access().keyPressed(-6); // no settle: the MIDlet ends on it
        Device.access().keyReleased(-6);
        Device.waitFor("the platform request", () -> messages.contains("Message: info: MIDlet requests that the "
            + "device handle the following URL: http://media.example/player/rd.jad?un=me&pw=p%20w&no_sign=true"));
        assertTrue("the ad service ends the MIDlet", messages.contains("notifyDestroyed"));
    }

    /** The key block that SettingsScreen.isGetJarCopy compares with: the first constant it loads. */
    private static String storeCopyKey() throws IOException {
        // A one-element array, so the anonymous visitor can store the result.
        final String[] key = {null};
        new ClassReader(SettingsScreen.class.getResourceAsStream("SettingsScreen.class")).accept(
            new ClassAdapter(new ClassWriter(0)) {
                // Returning null for any other method skips its body, so only isGetJarCopy's
                // instructions are visited.
                public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] ex) {
                    return !name.equals("isGetJarCopy") ? null : new MethodAdapter(super.visitMethod(access, name, desc, sig, ex)) {
                        public void visitLdcInsn(Object constant) {
                            // Only the first constant is kept; later ldc instructions leave the
                            // key unchanged.
                            if (key[0] == null) {
                                key[0] = (String) constant;
                            }
                        }
                    };
                }
            }, 0);
        // This stays null if the method loads no constant.
        return key[0];
    }
}
