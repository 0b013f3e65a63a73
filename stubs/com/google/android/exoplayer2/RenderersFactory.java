// Stand-in for ExoPlayer 2.11's RenderersFactory (com.google.android.exoplayer2).
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
