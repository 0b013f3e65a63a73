/*
 * Mutable holder for the playing and looping flags, both starting false, read and set through
 * plain accessors.
 */
package com.jalnelix.flutter.vd_video_player;

class PlaybackFlags {
   private boolean playing = false;
   private boolean looping = false;

   public boolean getPlaying() {
      return playing;
   }

   public void setPlaying(boolean playing) {
      this.playing = playing;
   }

   public boolean getLooping() {
      return looping;
   }

   public void setLooping(boolean looping) {
      this.looping = looping;
   }
}
