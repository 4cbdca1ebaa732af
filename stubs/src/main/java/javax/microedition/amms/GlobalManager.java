/* Stand-in for the phone's AMMS global manager and its equalizer (JSR 234): the emulator has no AMMS.
 * The equalizer keeps its band levels in memory; it shapes no sound. */
package javax.microedition.amms;

import javax.microedition.amms.control.audioeffect.EqualizerControl;
import javax.microedition.media.Control;

public class GlobalManager {
    private static Equalizer equalizer;

    public static synchronized Control getControl(String controlType) {
        if (!EqualizerControl.class.getName().equals(controlType)) return null;
        if (equalizer == null) equalizer = new Equalizer();
        return equalizer;
    }

    /** Five bands; center frequencies in Hz, levels in millibel. */
    static class Equalizer implements EqualizerControl {
        private static final int[] FREQS = {60, 230, 910, 3600, 14000};
        private final int[] levels = new int[FREQS.length];
        private boolean enabled = true;

        public void setEnabled(boolean enable) { enabled = enable; }
        public boolean isEnabled() { return enabled; }
        public String[] getPresetNames() { return new String[]{"flat"}; }
        public int getMinBandLevel() { return -1200; }
        public int getMaxBandLevel() { return 1200; }
        public int getNumberOfBands() { return FREQS.length; }
        public int getCenterFreq(int band) { return FREQS[band]; }
        public int getBandLevel(int band) { return levels[band]; }

        public int getBand(int frequency) {
            int best = -1;
            for (int i = 0; i < FREQS.length; i++)
                if (best < 0 || Math.abs(FREQS[i] - frequency) < Math.abs(FREQS[best] - frequency)) best = i;
            return best;
        }

        public void setBandLevel(int level, int band) {
            if (band < 0 || band >= FREQS.length) throw new IllegalArgumentException("band " + band);
            levels[band] = Math.max(getMinBandLevel(), Math.min(getMaxBandLevel(), level));
        }
    }
}
