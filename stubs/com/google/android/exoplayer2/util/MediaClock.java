// Stand-in for ExoPlayer 2.11's MediaClock (com.google.android.exoplayer2.util): the playback position a renderer keeps.
package com.google.android.exoplayer2.util;

public interface MediaClock {
    long getPositionUs();
}
