package unnamed;

import java.util.TimerTask;

final class KeyRepeatTask extends TimerTask {
    private final MainScreen canvas;

    KeyRepeatTask(final MainScreen canvas, final int action, final PlaybackListener listener) {
        this.canvas = canvas;
        this.animator = listener;
        this.action = action;
    }
    private PlaybackListener animator; private int action;

    public final void run() {
        switch (action) {
            case 1: {
                animator.moveUp();
                break;
            }
            case 6: {
                animator.moveDown();
                break;
            }
        }
        canvas.repaint();
        canvas.keyRepeatTimer.schedule(new KeyRepeatTask(canvas, action, animator), 200);
    }

}
