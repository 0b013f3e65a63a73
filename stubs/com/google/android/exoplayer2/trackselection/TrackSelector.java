// Stand-in for ExoPlayer 2.11's TrackSelector (com.google.android.exoplayer2.trackselection): picks the track each renderer plays.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class TrackSelector {
    /** Hears that the selections are no longer valid. */
    public interface InvalidationListener {
        void onTrackSelectionsInvalidated();
    }

    private InvalidationListener listener;

    public final void init(InvalidationListener listener) {
        this.listener = listener;
    }

    public abstract TrackSelectorResult selectTracks(RendererCapabilities[] rendererCapabilities, TrackGroupArray trackGroups,
                                                     MediaSource.MediaPeriodId periodId, Timeline timeline) throws ExoPlaybackException;

    public abstract void onSelectionActivated(Object info);

    protected final void invalidate() {
        if (listener != null) {
            listener.onTrackSelectionsInvalidated();
        }
    }
}
