// Stand-in for ExoPlayer 2.11's FixedTrackSelection (com.google.android.exoplayer2.trackselection): one chosen track.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;

public final class FixedTrackSelection implements TrackSelection {
    private final TrackGroup group;
    private final int track;

    public FixedTrackSelection(TrackGroup group, int track) {
        this.group = group;
        this.track = track;
    }
}
