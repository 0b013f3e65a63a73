// Stand-in for ExoPlayer 2.11's LoadControl (com.google.android.exoplayer2).
package com.google.android.exoplayer2;

public interface LoadControl {
    /** Whether playback may start with bufferedDurationMs buffered. */
    boolean shouldStartPlayback(long bufferedDurationMs, boolean rebuffering);
}
