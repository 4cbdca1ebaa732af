/*
 * Repaints the canvas every 200 ms by scheduling a fresh task on each run, since a TimerTask
 * cannot be scheduled twice.
 */
package unnamed;

import java.util.TimerTask;

final class RepaintTask extends TimerTask {

    private final MainScreen	canvas;

    RepaintTask (
	final MainScreen	canv
    ) {
	canvas = canv;
    }

    public final void run() {

	canvas.repaint();
	canvas.repaintTimer.schedule (new RepaintTask (canvas), 200);
    }
}
