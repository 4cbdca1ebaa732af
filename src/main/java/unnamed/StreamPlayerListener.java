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
        player = controller;
    }

    public final void playerUpdate(Player source, String event, Object eventData)
    {
        Logger.debug((new StringBuffer()).append("SP Event:").append(event).append(" ").append(eventData).toString());
        if(eventData instanceof VolumeControl)
            return;
        if(event.equals("deviceUnavailable"))
            try
            {
                player.players[player.currentPlayerIndex].stop();
                return;
            }
            catch(MediaException e)
            {
                System.out.println((new StringBuffer()).append("playerUpdate():").append(e.getMessage()).toString());
                return;
            }
        if(event.equals("deviceAvailable"))
        {
            if(player.state == 0)
                try
                {
                    player.players[player.currentPlayerIndex].start();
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
                if(source == player.players[0])
                {
                    if(player.players[1] != null)
                    {
                        player.players[1].start();
						Mp3Player.instance.eventHandler.setState((byte) 0);
                        player.state = 0;
                        player.currentPlayerIndex = 1;
                        System.out.println("Starting player2");
                    } else
                    {
                        Mp3Player.instance.eventHandler.setState((byte) 3);
                        player.state = 3;
                    }
                    player.players[0].stop();
                    player.players[0].deallocate();
                    player.players[0].close();
                    player.players[0] = null;
                    player.players[0] = player.createStreamPlayer();
                    if(player.players[0] != null && (player.players[1] == null || player.players[1].getState() != Player.STARTED))
                    {
                        player.players[0].start();
						Mp3Player.instance.eventHandler.setState((byte) 0);
                        player.state = 0;
                    }
                } else
                {
                    if(player.players[0] != null)
                    {
                        player.players[0].start();
						Mp3Player.instance.eventHandler.setState((byte) 0);
                        player.state = 0;
                        player.currentPlayerIndex = 0;
                        System.out.println("Starting player1");
                    } else
                    {
                        Mp3Player.instance.eventHandler.setState((byte) 3);
                        player.state = 3;
                    }
                    player.players[1].stop();
                    player.players[1].deallocate();
                    player.players[1].close();
                    player.players[1] = null;
                    player.players[1] = player.createStreamPlayer();
                    if(player.players[1] != null && (player.players[0] == null || player.players[0].getState() != Player.STARTED))
                    {
                        player.players[1].start();
						Mp3Player.instance.eventHandler.setState((byte) 0);
                        player.state = 0;
                    }
                }
                if(player.players[1] == null && player.players[0] == null)
                {
					Mp3Player.display.setCurrent(Mp3Player.instance.mainScreen);
                    if(player.videoControl != null)
                    {
                        player.videoControl.setVisible(false);
                        player.videoControl = null;
                    }
                    player.videoDisplay = null;
					player.playNext(false);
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
				player.playNext(false);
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
        if(event.equals("started") && player.startTime == 0L)
            player.startTime = System.currentTimeMillis();
    }

    StreamPlayerListener(PlaybackController controller)
    {
        this(controller, (byte) 0);
    }

    private final PlaybackController player;
}
