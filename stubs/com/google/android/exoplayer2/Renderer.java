// Stand-in for ExoPlayer 2.11's Renderer (com.google.android.exoplayer2): a renderer the player drives; none runs here.
package com.google.android.exoplayer2;

public interface Renderer extends RendererCapabilities {
}
