// Stand-in for ExoPlayer 2.11's TrackSelection (com.google.android.exoplayer2.trackselection).
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
