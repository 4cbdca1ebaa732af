/* Stand-in for the phone's AMMS equalizer control (JSR 234): the emulator has no AMMS. */
package javax.microedition.amms.control.audioeffect;

import javax.microedition.amms.control.EffectControl;

public interface EqualizerControl extends EffectControl {
    int getMinBandLevel();
    int getMaxBandLevel();
    int getNumberOfBands();
    int getCenterFreq(int band);
    int getBandLevel(int band);
    int getBand(int frequency);
    void setBandLevel(int level, int band);
}
