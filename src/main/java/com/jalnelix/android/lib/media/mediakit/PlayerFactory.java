/*
 * Creates an EffectRenderer bound to a SurfaceTexture; WDMediaPlayView calls it for each surface.
 */
package com.jalnelix.android.lib.media.mediakit;

import android.graphics.SurfaceTexture;

public abstract class PlayerFactory {

    public abstract EffectRenderer createRenderer(SurfaceTexture texture);
}
