/*
 * Drives media playback: play stops whatever is running, then opens a file through the platform
 * Manager, or feeds a StreamBuffer into chained stream players for streams and for files the
 * Manager rejects. The playing position is tracked by wall clock in startTime and elapsedMillis,
 * not read from the player, and pause, resume, seeking and stop all adjust those two fields. Each
 * transition mirrors the state byte into the host's event handler. Volume lives in
 * EqualizerSettings, which persists it. The text and progress-bar getters read this state for the
 * display.
 */
package unnamed;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public final class PlaybackController {
    /**
     * Exists only while a dataType 2 (stream) item plays; stop discards it, and the stream getters
     * fall back to "0%" or skip the update while it is null.
     */
    private StreamBuffer streamBuffer;

    /**
     * File playback uses the slot at currentPlayerIndex. Stream playback fills slot 0 with the
     * playing part and slot 1 with the next part, prepared from the buffer.
     */
    Player[] players = new Player[2];
    byte currentPlayerIndex=0;
    /**
     * Play time already accumulated from finished run intervals and seeks. Adding the interval
     * since startTime gives the current position.
     */
    private long elapsedMillis=0;
    /**
     * Wall-clock millisecond at which the current run interval began, or 0 when nothing is
     * counting.
     */
    long startTime=0;
    /**
     * Written as 1 by stop, 0 when playback starts or resumes, and 2 by a successful pause. Each
     * write is forwarded to the event handler.
     */
    public byte state = 1;
    public MediaItem currentItem;
    public PlaylistManager playlist;
    VideoScreen videoDisplay;
    /**
     * Set by realizePlayer when the prepared player exposes a VideoControl. play then builds a
     * VideoScreen around it, and stop clears it.
     */
    VideoControl videoControl;
    public ProgressBar progressBar;
    /**
     * File path or directory the current artwork came from. When the next song resolves to the
     * same value, the image is not loaded again.
     */
    private String lastArtPath;

    public PlaybackController(PlaylistManager playlist) {
        Logger.debug("");
        progressBar = new ProgressBar(Host.progressWidth,15);
        this.playlist = playlist;
    }

    public final void setVideoVisible(boolean b) {
        if (videoControl != null) videoControl.setVisible(b);
    }

    /**
     * Streams report buffer fill instead of time. Other items show elapsed mm:ss, e.g. 125 s gives
     * 2 min 5 s, printed as "02:05".
     */
    public final String getPositionText() {
        if (currentItem.dataType == 2) {
            if (streamBuffer != null) return streamBuffer.getBufferPercent()+"%";
            return "0%";
        } else {
            int elapsed = getPositionSeconds();
            int mins = elapsed / 60;
            int secs = elapsed % 60;
            return ((mins < 10 ? "0" : "") + mins + ':' + (secs < 10 ? "0" : "") + secs);
        }
    }

    /**
     * For streams this shows the byte count received so far, scaled by 1024. Example: 1536000 is
     * over 1024, so the divisor becomes 1024; 1500 is over 1024, so it becomes 1048576 with i = 2;
     * then the remainder 487424 times 10, divided by 1048576, gives 4, so the text is "1.4 MB".
     * Because the test is strict, exactly 1024 bytes prints as "1024 B".
     */
    public final String getRemainingText() {
        if (currentItem.dataType == 2) {
            long amount = EqualizerSettings.bytesReceived;
            long divisor = 1;
            int i=0;
            while (i<4 && amount / divisor > 1024) {
                divisor *= 1024;
                i++;
            }
            long fraction = amount % divisor * 10 / divisor; // tenths
            switch (i) {
                case 0: return amount + " B";
                case 1: return (amount / divisor) + "." + fraction + " kB";
                case 2: return (amount / divisor) + "." + fraction + " MB";
                case 3: return (amount / divisor) + "." + fraction + " GB";
                default: return "REMAIN";
            }
        } else {
            // Can go negative, e.g. when the duration is unknown and getDurationSeconds yields 0.
            // That case is shown as "00:00" rather than a negative time.
            int remaining = getDurationSeconds() - getPositionSeconds();
            if (remaining < 0) return "00:00";
            int mins = remaining / 60;
            int secs = remaining % 60;
            return ((mins < 10 ? "0" : "") + mins + ':' + (secs < 10 ? "0" : "") + secs);
        }
    }

    // Volume
    public final void volumeUp() {
        // Volume moves in steps of 5 and only while inside the 0–100 range. applyVolume both saves
        // the new level and pushes it to the players.
        if (EqualizerSettings.volume < 100) {
            EqualizerSettings.volume += 5;
            applyVolume();
        }
    }

    public final void volumeDown() {
        if (EqualizerSettings.volume > 0) {
            EqualizerSettings.volume -= 5;
            applyVolume();
        }
    }

    /**
     * Saves first, then sets every VolumeControl on both player slots, so a prepared next stream
     * part starts at the new level too.
     */
    public final void applyVolume() {
        EqualizerSettings.save();
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                Control[] controls = players[i].getControls();
                if (controls != null) {
                    for (int j = 0; j < controls.length; j++) {
                        if (controls[j] instanceof VolumeControl) {
                            ((VolumeControl) controls[j]).setLevel(EqualizerSettings.volume);
                        }
                    }
                }
            }
        }
    }

    // Transport
    public final void stop() {
        // Zeroing the clock fields and setting state 1 before releasing players makes the position
        // read 0 at once. The stream buffer is told to stop before its players are closed.
        Logger.debug("STOP");
        startTime = 0;
        elapsedMillis = 0;
        state = 1;
        Mp3Player.instance.eventHandler.setState(state);
        if (streamBuffer != null) streamBuffer.stop();
        if (videoControl != null) {
            videoControl.setVisible(false);
            videoControl = null;
        }
        // A MediaException on one player is logged and leaves that slot set, but the loop still
        // goes on to release the other slot.
        for (int i=0;i<players.length;i++) {
            if (players[i]!= null) {
                try {
                    players[i].stop();
                    players[i].deallocate();
                    players[i].close();
                    players[i]= null;
                } catch (MediaException e) {
                    Logger.error("stop():" + e.getMessage());
                }
            }
        }
        if (streamBuffer != null) streamBuffer = null;
        progressBar.reset();
        System.gc();
    }

    public final void pause() {
        // Mp3Metadata items are stopped completely instead of paused, so they must be played again
        // from the start.
        if (currentItem instanceof Mp3Metadata) {
            stop();
        } else {
            Logger.debug("PAUSE");
            // The running interval is folded into elapsedMillis and startTime is cleared, which
            // freezes the position text while paused.
            elapsedMillis+=(System.currentTimeMillis()-startTime);
            startTime=0;
            if (players[currentPlayerIndex] != null) {
                try {
                    players[currentPlayerIndex].stop();
                    // State 2 is reported only when the player actually stopped.
                    Mp3Player.instance.eventHandler.setState(state = 2);
                } catch (MediaException e) {
                    Logger.error("pause():" + e.getMessage());
                }
            }
        }
        System.gc();
    }

    public final void resume() {
        Logger.debug("RESUME");
        startTime = System.currentTimeMillis();
        elapsedMillis+=(System.currentTimeMillis()-startTime);
        if (players[currentPlayerIndex] != null) {
            try {
                // The player is only started again when it is in PREFETCHED state. The video
                // screen is restored if video was in use.
                if (players[currentPlayerIndex].getState() == Player.PREFETCHED) players[currentPlayerIndex].start();
                if (videoDisplay != null && videoControl != null) {
                    Mp3Player.display.setCurrent(videoDisplay);
                }
                Mp3Player.instance.eventHandler.setState(state = 0);
            } catch (MediaException e) {
                Logger.error("pause():" + e.getMessage());
            }
        }
    }

    private int getDurationSeconds() {
        if (players[currentPlayerIndex] == null) return 0;
        // getDuration is in microseconds. Dividing by 1,000,000 gives seconds, and
        // Player.TIME_UNKNOWN (-1) becomes 0.
        int sec = (int)(players[currentPlayerIndex].getDuration()/1000000);
        return sec;
    }

    private int getPositionSeconds() {
        // Position comes from the wall clock. Example: elapsedMillis 61000 and startTime 4000 ms
        // ago gives (61000 + 4000) / 1000 = 65 s. When startTime is 0, only the stored time
        // counts.
        int dt = (startTime==0) ? 0 : (int)(System.currentTimeMillis()-startTime);
        int sec =(int)(elapsedMillis+dt)/1000;
        return sec;
    }

    public final void fastForward() {
        try {
            long prevMediaTime = players[currentPlayerIndex].getMediaTime();
            // Asks for a jump of 5,000,000 µs (5 s). The player may land elsewhere, e.g. clamped
            // at the end.
            players[currentPlayerIndex].setMediaTime(players[currentPlayerIndex].getMediaTime() + 5000000);
            long newTime = players[currentPlayerIndex].getMediaTime();
            // The change the player actually made is read back and converted from µs to ms, so the
            // wall-clock position follows the real seek.
            elapsedMillis+=((newTime-prevMediaTime)/1000);
        } catch (MediaException e) {
            Logger.error("ff():"+e.getMessage());
        }
    }

    public final void rewind() {
        try {
            long prevMediaTime = players[currentPlayerIndex].getMediaTime();
            // Seeks back 5 s. The measured change is negative, so elapsedMillis shrinks by however
            // far the player really moved.
            players[currentPlayerIndex].setMediaTime(players[currentPlayerIndex].getMediaTime() - 5000000);
            long newTime = players[currentPlayerIndex].getMediaTime();
            elapsedMillis+=((newTime-prevMediaTime)/1000);

        } catch (MediaException e) {
            Logger.error("rew():" + e.getMessage());
        }
    }

    /**
     * Returns 1 with no next item in two ways: when forced, it returns before touching playback;
     * otherwise play(null) stops the current track first and then returns 1.
     */
    public final int playNext(boolean forced) {
        MediaItem nextItem = playlist.nextTrack(currentItem);
        Logger.debug("Next:" + nextItem);
        if (nextItem == null && forced) {
            return 1;
        }
        return play(nextItem);
    }

    /**
     * Results: 0 started, 1 nothing to play, 4 failed to open or play (an error dialog is shown),
     * 5 SecurityException. The method is synchronized so two play calls cannot interleave stopping
     * and building players.
     */
    public final synchronized int play(MediaItem itemToPlay) {
        boolean err = false;
        try {
            // Releases the previous players and buffer before the slots are reused.
            stop();
            elapsedMillis=0;
            if (itemToPlay == null) {
                Logger.debug("No file");
                return 1;
            }
            currentItem = itemToPlay;
            if (Mp3Player.instance.eventHandler != null) {
                Mp3Player.instance.eventHandler.setTrackName(itemToPlay.getFileName());
            }

            // Media Selection
            switch (itemToPlay.dataType) {
                case 1:
                case 3:
                    {
                        // a MediaException falls through to stream playback
                        byte dataType = itemToPlay.dataType;
                        boolean mediaErr = false;
                        try {
                            // ========= set current album art (File)
                            try {
                                boolean hasChanged = false;
                                Image art = null;
                                MediaItem song = itemToPlay;
                                // With option 4 set, art comes from the song path when the item
                                // has album art, and otherwise from its directory. With the option
                                // off, the art is cleared and lastArtPath is reset, so turning the
                                // option on again reloads the art.
                                if (EqualizerSettings.isOptionSet(4)) {
                                    if (song.hasAlbumArt) { // Link to image
                                        if (song.path!=null && !song.path.equals(lastArtPath)) {
                                            art = ImageScaler.loadImage(song.path);
                                            lastArtPath = song.path;
                                            hasChanged = true;
                                        }
                                    } else {
                                        if (!song.getDirectory().equals(lastArtPath)) {
                                            art = ImageScaler.loadImageFromFolder(song.getDirectory());
                                            lastArtPath = song.getDirectory();
                                            hasChanged = true;
                                        }
                                    }
                                    if (hasChanged) Mp3Player.instance.eventHandler.setArtwork(art);
                                } else {
                                    Mp3Player.instance.eventHandler.setArtwork(null);
                                    lastArtPath = null;
                                }
                            } catch (Throwable t) {
                                Logger.error("Art failed");
                            }
                            // createFilePlayer returns a player that has already been realized and
                            // prefetched, so start can begin right away.
                            players[currentPlayerIndex] = createFilePlayer(itemToPlay);
                            players[currentPlayerIndex].start();
                            Mp3Player.instance.eventHandler.setState(state = 0);

                        } catch (MediaException me) {
                            mediaErr = true;
                            me.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                            err = true;
                        }

                        if (!mediaErr) {
                            itemToPlay.dataType = dataType;
                            break;
                        }
                    }
                case 2:
                    try {
                        // State 4 is reported while the stream is being opened.
                        Mp3Player.instance.eventHandler.setState((byte) 4);

                        Logger.debug("Initializing new streamPlayer");
                        TagSource tags = null;
                        String streamUrl = itemToPlay.path;
                        // "file:" paths open directly. Other URLs try HTTP first, then the Icecast
                        // opener, whose tags are also read into the item.
                        if (streamUrl.startsWith("file:")) {
                            tags = MediaSourceFactory.openFileStream(streamUrl);
                        } else {
                            try {
                                tags = MediaSourceFactory.openHttpStream(streamUrl, null);
                            } catch (IOException e) {
                                try {
                                    tags = MediaSourceFactory.openIcecastStream(streamUrl, (byte) 0);
                                    itemToPlay.readTag(tags, -1L);
                                } catch (IOException e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }

                        // Reached when every opener failed or threw. Turning this into an
                        // IOException sends it to the common error handling below.
                        if (tags == null) throw new IOException("Could not open media");
                        streamBuffer = new StreamBuffer(tags);
                        streamBuffer.start();

                        Logger.debug("Initialized stream player");

                        // Slot 0 plays the first part. Slot 1 gets the following part now, so it
                        // is ready when the first ends. createStreamPlayer returns null if the
                        // buffer has no data.
                        players[0] = createStreamPlayer();
                        players[0].start();
                        Mp3Player.instance.eventHandler.setState(state = 0);
                        players[1] = createStreamPlayer();
                    } catch (IOException e) {
                        Logger.error("Failed with IOEx:" + e.getMessage());
                        err = true;
                    } catch (MediaException e2) {
                        Logger.error("Failed with MediaEx:" + e2.getMessage());
                        err=true;
                    }
                    break;
            }

            // ========= check any errors
            if (err) {
                // Cleanup after any failure: the buffer is stopped with errors ignored, the state
                // returns to 1 and error 4 is shown.
                if (streamBuffer != null) {
                    try {
                        streamBuffer.stop();
                    } catch (Exception e) { }
                }
                Mp3Player.instance.eventHandler.setState(state = 1);
                Mp3Player.showError(4);
                return 4;
            }
            // stop cleared startTime, so this marks when timing begins for the new item.
            if (startTime == 0) startTime = System.currentTimeMillis();
            // ========= Video Playback
            if (videoControl != null) {
                try {
                    videoDisplay = new VideoScreen(Mp3Player.instance.mainScreen, videoControl);
                    videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, videoDisplay);
                    try {
                        if (videoDisplay.videoControl == null) throw new MediaException("No video control");
                        int sourceHeight = videoDisplay.videoControl.getSourceHeight();
                        int sourceWidth = videoDisplay.videoControl.getSourceWidth();
                        Logger.debug("XMX172XMX" + sourceWidth + "XMX173XMX" + sourceHeight);
                        Logger.debug("XMX174XMX" + videoDisplay.videoControl.getDisplayWidth() + "XMX175XMX" + videoDisplay.videoControl.getDisplayHeight());
                        Logger.debug("XMX176XMX" + videoDisplay.videoControl.getDisplayX() + "XMX177XMX" + videoDisplay.videoControl.getDisplayY());

                        videoDisplay.snapX = 0;
                        // Narrow video is centred horizontally, e.g. screen width 240 and source
                        // width 176 gives snapX 32; wider video stays at x 0. snapY puts the
                        // picture below the title bar.
                        if (sourceWidth < videoDisplay.getWidth()) {
                            videoDisplay.snapX = (videoDisplay.getWidth() - sourceWidth) / 2;
                        }
                        videoDisplay.snapY = CommandCanvas.barHeight;
                        videoDisplay.videoControl.setDisplayLocation(videoDisplay.snapX, videoDisplay.snapY); //set y below title/status bar
                        Logger.debug("XMX178XMX" + videoDisplay.videoControl.getDisplayX() + "XMX179XMX" + videoDisplay.videoControl.getDisplayY());
                    } catch (MediaException e) {
                    }
                    // If positioning failed, the MediaException was ignored, so the video screen
                    // is still shown with its default placement.
                    Mp3Player.display.setCurrent(videoDisplay);
                } catch (Throwable x) {
                    Logger.error("Error initializing video player " + x.getClass().getName() + " " + x.getMessage());
                }
            }
        } catch (SecurityException se) {
            Mp3Player.instance.eventHandler.setState(state = 1);
            Mp3Player.showError(5);
            return 5;
        } catch (Exception e) {
            Logger.error(e.getClass().getName());
            Logger.error(e.getMessage());
            Mp3Player.showError(4);
            return 4;
        }
        return 0;
    }

    /**
     * Realizes, then prefetches the player, sets the saved volume and records any VideoControl.
     * Only MediaException and SecurityException reach the caller; other exceptions are logged and
     * dropped, so the caller goes on with the player as it is.
     */
    private void realizePlayer(Player curPlayer) throws MediaException {
        Logger.debug("Realize/Prefetch  " + curPlayer);
        try {
            curPlayer.realize();
            curPlayer.prefetch();

            Control[] controls = curPlayer.getControls();
            if (controls!=null)
            for (int i=0;i<controls.length;i++) {
                Logger.debug("Control:"+controls[i].getClass().getName());
            }
            Control ret;
            if ((ret = curPlayer.getControl("VolumeControl"))!=null) {
                ((VolumeControl)ret).setLevel(EqualizerSettings.volume);
                System.out.println("volume set...");

            }
            if ((ret = curPlayer.getControl("VideoControl"))!=null) {
                videoControl = (VideoControl)ret;
            }
        } catch (Exception e) {
            Logger.error(e.getClass().getName() + " " + e.getMessage() + " player:" + curPlayer);
            e.printStackTrace();
            if (e instanceof MediaException) throw (MediaException)e;
            if (e instanceof SecurityException) throw (SecurityException)e;
        }
    }

    /**
     * Tries several ways to build a player: the raw path; after an IOException, the decoded and
     * then the encoded path; after a MediaException, the encoded path. Off Nokia, it then opens
     * the raw and then the encoded path through FileConnection with the item's MIME type. If all
     * fail, the second MediaException is rethrown.
     */
    private Player createFilePlayer(MediaItem song) throws IOException, MediaException {
        Logger.debug("Initializing filePlayer w/" + song.path);
        Player curPlayer = null;
        try {
            curPlayer = Manager.createPlayer(song.path);
            Logger.debug("Successfully created with :" + song.path);
        } catch (IOException e) {
            Logger.error("IO failed to create with:" + e.getMessage() + " " + song.path);
            try {
                curPlayer = Manager.createPlayer(UrlCodec.decode(song.path));
                Logger.debug("Successfully created after IOException : " + UrlCodec.decode(song.path));
            } catch (IOException y) {
                Logger.error("IO failed to create with:" + y.getMessage() + " " + UrlCodec.decode(song.path));
                    curPlayer = Manager.createPlayer(UrlCodec.encode(song.path));
                    Logger.debug("Successfully created after IO+MediaException : " + UrlCodec.encode(song.path));
            }
        } catch (MediaException f) {
            Logger.error("failed to create with:" + f.getMessage() + " " + song.path);
            try {
                curPlayer = Manager.createPlayer(UrlCodec.encode(song.path));
            } catch (MediaException f2) {
                Logger.error("failed to create with:" + f2.getMessage() + " " + song.path);
                // String.valueOf turns a missing platform property into "null", so the lowercase
                // check cannot hit a null.
                if (String.valueOf(System.getProperty("microedition.platform")).toLowerCase().indexOf("nokia") != -1) {
                    Logger.debug("Nokia, not trying to play direct stream from file");
                    throw f2;
                } else {
                    try {
                        FileConnection file = (FileConnection) Connector.open(song.path, Connector.READ);
                        InputStream is = file.openInputStream();
                        curPlayer = Manager.createPlayer(is, song.mimeType);
                    } catch (Exception g) {
                        Logger.error("Failed to open with fileconnection " + song.path);
                        Logger.error("Content " + song.mimeType);
                        try {
                            FileConnection file = (FileConnection) Connector.open(UrlCodec.encode(song.path), Connector.READ);
                            InputStream is = file.openInputStream();
                            curPlayer = Manager.createPlayer(is, song.mimeType);
                        } catch (Exception g2) {
                            Logger.error("Failed to open with fileconnection " + UrlCodec.encode(song.path));
                            Logger.error("Content " + song.mimeType);
                            throw f2;
                        }
                    }
                }
            }
            Logger.debug("Successfully created with :" + song.path);
        }
        realizePlayer(curPlayer);
        // The listener is attached only after realizePlayer has prepared the player.
        curPlayer.addPlayerListener(new FilePlayerListener(this));
        return curPlayer;
    }

    private int partCount = 0;
    /**
     * Each call takes the next part of the StreamBuffer as a separate player. partCount counts
     * calls, including those that return null because no data is buffered yet.
     */
    Player createStreamPlayer() throws IOException, MediaException {
        System.out.println("Getting newStream part " + (++partCount));
        Player newPlayer;
        if (!streamBuffer.hasData()) return null;
        newPlayer = Manager.createPlayer(streamBuffer.nextStream(), currentItem.mimeType);
        realizePlayer(newPlayer);
        newPlayer.addPlayerListener(new StreamPlayerListener(this));
        Logger.debug("Partial Stream initialized");
        return newPlayer;
    }

    /**
     * For streams the bar shows buffer percent out of 100; otherwise it shows position seconds
     * against duration seconds. The bar's image is returned after the update.
     */
    public final Image getProgressImage() {
        if (currentItem != null && currentItem.dataType == 2) {
            if (streamBuffer != null) progressBar.setProgress(streamBuffer.getBufferPercent(), 100);
        } else {
            progressBar.setProgress(getPositionSeconds(), getDurationSeconds());
        }
        return progressBar.image;
    }

}
