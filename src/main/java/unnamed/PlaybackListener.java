package unnamed;

/**
 * A list that the main screen's key repeat moves: UP repeats moveUp, DOWN repeats moveDown.
 */
public interface PlaybackListener {

    /** Moves the highlight up one entry. */
    void moveUp();

    /** Moves the highlight down one entry. */
    void moveDown();
}
