package unnamed;

import fi.roosterdesigns.j2me.mp3player.Mp3Player;

final class PlaybackTask implements Runnable {
   private final Host owner;

   PlaybackTask(Host owner) {
      this.owner = owner;
   }

   public final void run() {
      int result;
      MediaItem current;
      if((current = Mp3Player.playback.currentItem) == null) {
         result = Mp3Player.playback.playNext(true);
      } else {
         result = Mp3Player.playback.play(current);
      }

      // play() shows the errors of opening the media itself; only "nothing to play" is left to the caller
      if(result == 1) {
         Mp3Player.showError(result);
      }

   }
}
