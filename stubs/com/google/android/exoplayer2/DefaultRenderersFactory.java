// Stand-in for ExoPlayer 2.11's DefaultRenderersFactory (com.google.android.exoplayer2); decoders and renderers are not rebuilt.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory implements RenderersFactory {
    private final Context context;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }
}
