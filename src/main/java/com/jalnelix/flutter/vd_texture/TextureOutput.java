/*
 * Base for a Flutter texture target: wraps a SurfaceTextureEntry and exposes its id, leaving
 * Surface access, rendering and release to subclasses.
 */
package com.jalnelix.flutter.vd_texture;

import android.view.Surface;

import io.flutter.view.TextureRegistry.SurfaceTextureEntry;

import melrelor.shader.ShaderSource;
import melrelor.surface.BaseImageRenderer;

public abstract class TextureOutput {

    protected SurfaceTextureEntry textureEntry;

    public TextureOutput(SurfaceTextureEntry textureEntry) {
        this.textureEntry = textureEntry;
    }

    public long getTextureId() {
        // Reports 0 when constructed without an entry.
        return textureEntry == null ? 0 : textureEntry.id();
    }

    public abstract void release();

    public abstract void render(BaseImageRenderer renderer, String fit);

    public void loadSource(ShaderSource source, String srcKey) {

    }

    public abstract Surface getSurface();

}
