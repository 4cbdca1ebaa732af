/*
 * Drives stream playback across the two player slots in playback.players, each playing one piece
 * of the stream. When one player reaches endOfMedia, the other takes over if it exists. The
 * finished slot is then closed and refilled through createStreamPlayer, so the next piece is
 * loaded while the current one plays. When neither slot can be refilled, it leaves the video
 * screen and moves to the next playlist item. Device loss stops the current player, and device
 * return restarts it only while state is 0.
 */
package unnamed;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;

import java.io.IOException;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 *  Reacts to events of the two alternating stream players,
 *  starting the other one when a player reaches its end.
 */
final class StreamPlayerListener
    implements PlayerListener
{

    private StreamPlayerListener(PlaybackController controller, byte unused)
    {
        playback = controller;
    }

    public final void playerUpdate(Player source, String event, Object eventData)
    {
        Logger.debug((new StringBuffer()).append("SP Event:").append(event).append(" ").append(eventData).toString());
        if(eventData instanceof VolumeControl)
            return;
        // Only the player is stopped, and state is left as it was, so the deviceAvailable branch
        // can tell whether playback should restart.
        if(event.equals("deviceUnavailable"))
            try
            {
                playback.players[playback.currentPlayerIndex].stop();
                return;
            }
            catch(MediaException e)
            {
                System.out.println((new StringBuffer()).append("playerUpdate():").append(e.getMessage()).toString());
                return;
            }
        if(event.equals("deviceAvailable"))
        {
            // Restarts only when state is still 0, the value set while a player runs.
            if(playback.state == 0)
                try
                {
                    playback.players[playback.currentPlayerIndex].start();
                    return;
                }
                catch(MediaException e)
                {
                    e.printStackTrace();
                    return;
                }
            return;
        }
        if(event.equals("endOfMedia"))
        {
            try
            {
                // Player 0 has finished, so player 1 takes over if it exists; otherwise state
                // becomes 3.
                if(source == playback.players[0])
                {
                    if(playback.players[1] != null)
                    {
                        playback.players[1].start();
						// The Host tab is given the same state value as the controller each time
						// state changes here.
						Mp3Player.instance.eventHandler.setState((byte) 0);
                        playback.state = 0;
                        playback.currentPlayerIndex = 1;
                        System.out.println("Starting player2");
                    } else
                    {
                        Mp3Player.instance.eventHandler.setState((byte) 3);
                        playback.state = 3;
                    }
                    // The finished player is stopped, deallocated and closed before its slot is
                    // refilled; the null check below covers createStreamPlayer returning no
                    // player.
                    playback.players[0].stop();
                    playback.players[0].deallocate();
                    playback.players[0].close();
                    playback.players[0] = null;
                    playback.players[0] = playback.createStreamPlayer();
                    // The new player starts at once only if the other is not running, for example
                    // when slot 1 was empty and nothing took over; otherwise it waits for the
                    // other player's endOfMedia.
                    if(playback.players[0] != null && (playback.players[1] == null || playback.players[1].getState() != Player.STARTED))
                    {
                        playback.players[0].start();
						Mp3Player.instance.eventHandler.setState((byte) 0);
                        playback.state = 0;
                    }
                } else
                {
                    // The same handover with the roles swapped: player 1 has finished, so player 0
                    // takes over.
                    if(playback.players[0] != null)
                    {
                        playback.players[0].start();
						Mp3Player.instance.eventHandler.setState((byte) 0);
                        playback.state = 0;
                        playback.currentPlayerIndex = 0;
                        System.out.println("Starting player1");
                    } else
                    {
                        Mp3Player.instance.eventHandler.setState((byte) 3);
                        playback.state = 3;
                    }
                    playback.players[1].stop();
                    playback.players[1].deallocate();
                    playback.players[1].close();
                    playback.players[1] = null;
                    playback.players[1] = playback.createStreamPlayer();
                    if(playback.players[1] != null && (playback.players[0] == null || playback.players[0].getState() != Player.STARTED))
                    {
                        playback.players[1].start();
						Mp3Player.instance.eventHandler.setState((byte) 0);
                        playback.state = 0;
                    }
                }
                // Neither slot could be refilled, so the stream is over for playback: leave any
                // video screen, drop the video control and go to the next item.
                if(playback.players[1] == null && playback.players[0] == null)
                {
					Mp3Player.display.setCurrent(Mp3Player.instance.mainScreen);
                    if(playback.videoControl != null)
                    {
                        playback.videoControl.setVisible(false);
                        playback.videoControl = null;
                    }
                    playback.videoDisplay = null;
					playback.playNext(false);
                }
                return;
            }
            catch(IOException e)
            {
                e.printStackTrace();
                return;
            }
            catch(NullPointerException e)
            {
				// A null slot met during the handover ends this stream and moves on to the next
				// item.
				playback.playNext(false);
                e.printStackTrace();
                return;
            }
            catch(MediaException e)
            {
                e.printStackTrace();
                return;
            }
        }
        if(event.equals("stopped"))
            return;
        // startTime is set only while it is still zero, so later handovers between the two players
        // do not reset it.
        if(event.equals("started") && playback.startTime == 0L)
            playback.startTime = System.currentTimeMillis();
    }

    StreamPlayerListener(PlaybackController controller)
    {
        this(controller, (byte) 0);
    }

    private final PlaybackController playback;
}
