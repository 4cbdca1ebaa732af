/* Stand-in for the ad service's client library: it shows no ad. showAtEnd() ends the MIDlet, as the
 * real library does once its end-of-app ad is closed. */
package fi.roosterdesigns.j2me.mp3player;

import java.util.Hashtable;
import javax.microedition.midlet.MIDlet;

public class VservManager {
    private final MIDlet midlet;
    private final Hashtable config;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
        this.config = config;
    }

    public void showAtEnd() {
        System.out.println("ad service stand-in: no ad for zone " + config.get("zoneId") + "; ending the MIDlet");
        midlet.notifyDestroyed();
    }
}
