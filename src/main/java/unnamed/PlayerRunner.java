/*
 * Runnable that advances playback through Mp3Player.playback.playNext(true) on whatever thread
 * runs it, printing any exception rather than propagating it.
 */
package unnamed;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;

final class PlayerRunner implements Runnable
{

    PlayerRunner(Host h)
    {
    }

    public final void run()
    {
        try
        {
            Mp3Player.playback.playNext(true);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
