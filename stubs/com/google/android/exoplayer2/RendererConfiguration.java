// Stand-in for ExoPlayer 2.11's RendererConfiguration (com.google.android.exoplayer2): a renderer's setup (tunneling off).
package com.google.android.exoplayer2;

public final class RendererConfiguration {
    public static final RendererConfiguration DEFAULT = new RendererConfiguration();
}
