/*
 * Contract for a drawing target tied to one surface object: it is fed a texture, sizes, rotation
 * and an EglCore, then attached and asked to draw until released.
 */
package com.jalnelix.android.lib.media.mediakit.v2.player;

import melrelor.render2.EglCore;

public interface RenderSurface {
    void attach();
    void setTextureId(int textureId);
    void setSurfaceSize(int surfaceWidth,int surfaceHeight);
    void setSurface(Object surface);
    void setFilter(EglCore filter);
    void requestDraw();
    void setRotation(int rotation);
    void setFrameSize(int width, int height);
    void release();
    boolean isReleased();
    Object getSurface();
}
