/*
 * Does one step of a held-key repeat: UP moves the listener's highlight up, DOWN moves it down,
 * and any other action only repaints.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

final class KeyRepeatTask extends TimerTask {
    private final MainScreen canvas;

    KeyRepeatTask(final MainScreen canvas, final int action, final PlaybackListener listener) {
        this.canvas = canvas;
        this.listener = listener;
        this.action = action;
    }
    private PlaybackListener listener; private int action;

    public final void run() {
        switch (action) {
            case Canvas.UP: {
                listener.moveUp();
                break;
            }
            case Canvas.DOWN: {
                listener.moveDown();
                break;
            }
        }
        canvas.repaint();
        // A TimerTask can be scheduled only once, so each step schedules a new one; cancelling
        // keyRepeatTimer ends the chain.
        canvas.keyRepeatTimer.schedule(new KeyRepeatTask(canvas, action, listener), 200);
    }

}
