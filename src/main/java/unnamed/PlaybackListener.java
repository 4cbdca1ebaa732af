package unnamed;

/**
 * A list that the main screen's key repeat moves: UP repeats onComplete, DOWN repeats onCancel.
 */
public interface PlaybackListener {

    /** Moves the highlight up one entry. */
    void onComplete();

    /** Moves the highlight down one entry. */
    void onCancel();
}
