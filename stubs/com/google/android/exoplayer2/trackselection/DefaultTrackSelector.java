// Stand-in for ExoPlayer 2.11's DefaultTrackSelector (com.google.android.exoplayer2.trackselection).
package com.google.android.exoplayer2.trackselection;

import android.content.Context;

public class DefaultTrackSelector extends MappingTrackSelector {
    private final TrackSelection.Factory trackSelectionFactory;

    public DefaultTrackSelector(Context context, TrackSelection.Factory trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
    }
}
