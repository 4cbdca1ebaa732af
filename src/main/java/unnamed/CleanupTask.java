/*
 * Timer task whose only work, on each run, is calling InputMode.resetKey().
 */
package unnamed;

import java.util.TimerTask;

final class CleanupTask extends TimerTask
{

    public CleanupTask()
    {
    }

    public final void run()
    {
        InputMode.resetKey();
    }
}
