package unnamed;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;

final class PrevTrackTask implements Runnable {
   private final Host owner;

   PrevTrackTask(Host owner) {
      this.owner = owner;
   }

   public final void run() {
      PlaybackController playback = Mp3Player.playback;
      int result = playback.play(playback.playlist.previousTrack(playback.currentItem));
      // play() shows the errors of opening the media itself; only "nothing to play" is left to the caller
      if(result == 1) {
         Mp3Player.showError(result);
      }

   }
}
