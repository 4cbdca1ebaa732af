/*
 * Posts to the URL in the ResourceLoader and reads two UTF strings into static fields, returning 2
 * when the first starts with http, 3 when it starts with cancel, and 1 otherwise or on an I/O
 * error.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ServerClient {
    public static String lastResponse;
    public static String lastDetail;

    public static byte postRequest(ResourceLoader r) {
        try {
            Logger.debug("XMX171XMX" + r.str1);
            // Mode 1 is Connector.READ.
            HttpConnection c = (HttpConnection)Connector.open(r.str1, 1);
            c.setRequestMethod("POST");
            DataInputStream in = c.openDataInputStream();
            lastResponse = in.readUTF();
            lastDetail = in.readUTF();
            in.close();
            c.close();
            if (lastResponse.startsWith("http")) {
                return 2;
            }
            if (lastResponse.startsWith("cancel")) {
                return 3;
            }
            return 1;
        } catch (IOException e) {
        	Logger.error(e);
            e.printStackTrace();
            return 1;
        }
    }
}
