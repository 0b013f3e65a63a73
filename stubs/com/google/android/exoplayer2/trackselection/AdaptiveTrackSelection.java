// Stand-in for ExoPlayer 2.11's AdaptiveTrackSelection (com.google.android.exoplayer2.trackselection).
package com.google.android.exoplayer2.trackselection;

public final class AdaptiveTrackSelection implements TrackSelection {

    public static final class Factory implements TrackSelection.Factory {
        public Factory() {
        }
    }
}
