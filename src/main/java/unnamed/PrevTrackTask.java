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
      if(result != 0) {
         Mp3Player.showError(result);
      }

   }
}
