// Stand-in for ExoPlayer 2.11's RendererCapabilities (com.google.android.exoplayer2): the kind of track a renderer plays.
package com.google.android.exoplayer2;

public interface RendererCapabilities {
    int getTrackType();
}
