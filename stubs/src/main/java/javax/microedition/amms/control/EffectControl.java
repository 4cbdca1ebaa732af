/* Stand-in for the phone's AMMS effect control (JSR 234): the emulator has no AMMS. */
package javax.microedition.amms.control;

import javax.microedition.media.Control;

public interface EffectControl extends Control {
    void setEnabled(boolean enable);
    boolean isEnabled();
    String[] getPresetNames();
}
