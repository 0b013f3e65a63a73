// Stand-in for ExoPlayer 2.11's TrackSelectorResult (com.google.android.exoplayer2.trackselection).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.RendererConfiguration;

public final class TrackSelectorResult {
    public final RendererConfiguration[] rendererConfigurations;
    public final TrackSelection[] selections;
    public final Object info;

    public TrackSelectorResult(RendererConfiguration[] rendererConfigurations, TrackSelection[] selections, Object info) {
        this.rendererConfigurations = rendererConfigurations;
        this.selections = selections;
        this.info = info;
    }
}
