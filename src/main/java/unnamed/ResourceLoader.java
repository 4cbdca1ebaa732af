/*
 * Reads the whole /data resource into memory and parses a fixed binary layout: a leading int that
 * is skipped, two length-prefixed byte blocks kept in rsaJson and rsaSignature, a third
 * length-prefixed block that is skipped, then five UTF strings. The constructor parses once,
 * joining the strings into URL-like paths under the production base, with the session string
 * appended as a query to two of them. Any exception is printed and stops parsing, so fields not
 * yet reached stay null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

/**
 * Loads identification info from the /data resource
 */
public final class ResourceLoader {

    String str1 = null;
    public String str2 = null;
    private String verifyPath = null;

    public String production = null;
    public String session = null;

    public byte[] rsaJson = null;
    private byte[] rsaSignature = null;
    private byte[] str3 = null;

    public ResourceLoader(MIDlet paramMIDlet) {
        loadData(paramMIDlet);
    }

    private byte[] loadData(MIDlet paramMIDlet) {
        try {
            InputStream inputStream = paramMIDlet.getClass().getResourceAsStream("/data");
            DataInputStream dataInputStream1 = new DataInputStream(inputStream);
            byte[] arrayOfByte1 = new byte[dataInputStream1.available()];
            dataInputStream1.readFully(arrayOfByte1);
            dataInputStream1.close();
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(arrayOfByte1);
            DataInputStream dataInputStream2 = new DataInputStream(byteArrayInputStream);
            dataInputStream2.readInt();

            int rsaJson = dataInputStream2.readInt();

            this.rsaJson = new byte[rsaJson];
            dataInputStream2.read(this.rsaJson);

            int rsa = dataInputStream2.readInt();

            this.rsaSignature = new byte[rsa];
            dataInputStream2.read(this.rsaSignature);

            // Skip a length-prefixed block of bytes
            int x = dataInputStream2.readInt();
            for (int i = 0; i < x; i++)
                dataInputStream2.readByte();

            this.production = dataInputStream2.readUTF();
            this.str2 = this.production;

            // str1 becomes production + "/" + the second string, for example "p" and "a" give
            // "p/a" (before the session suffix).
            this.str1 = this.str2 + "/" + dataInputStream2.readUTF();
            this.str2 = this.str2 + "/" + dataInputStream2.readUTF();

            this.verifyPath = this.production + "/" + dataInputStream2.readUTF();

            this.session = dataInputStream2.readUTF();
            // With session "s", str1 "p/a" becomes "p/a?s"; verifyPath gets no session suffix.
            this.str1 = this.str1 + "?" + this.session;
            this.str2 = this.str2 + "?" + this.session;

            dataInputStream2.close();
            System.out.println(new StringBuffer().append("Verify:").append(this.verifyPath).toString());

            // The size covers exactly the three length-prefixed blocks (three 4-byte lengths plus
            // their data) that follow the skipped leading int, so the copy starts at offset 4;
            // lengths 10, 20 and 5 give 4+10+8+20+5 = 47 bytes.
            this.str3 = new byte[4 + rsaJson + 8 + rsa + x];
            System.arraycopy(arrayOfByte1, 4, this.str3, 0, this.str3.length);
            return this.str3;
        } catch (Exception exception) {
            System.out.println(new StringBuffer().append("DataFailed ").append(exception.getClass().getName())
                    .append(":").append(exception.getMessage()).toString());
            return null;
        }
    }
}
