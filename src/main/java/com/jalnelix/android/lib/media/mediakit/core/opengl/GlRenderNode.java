/*
 * Abstract base for nodes that can be drawn into a texture. It exposes a default width and height
 * and a fixed render sequence.
 */
package com.jalnelix.android.lib.media.mediakit.core.opengl;

/**
 * GlRenderNode
 */
public abstract class GlRenderNode extends EglSurfaceBase {
    /**
     * 设置图像默认宽度
     *
     * @param width
     */
    public abstract void setWidth(int width);

    /**
     * 设置图像默认高度
     *
     * @param height
     */
    public abstract void setHeight(int height);
    /**
     * 获取渲染图像的默认高度
     * @return
     */
    public abstract int getHeight();

    /**
     * 获取渲染图像的默认宽度
     * @return
     */
    public abstract int getWidth();
    /**
     * render frame
     */
    protected abstract void drawFrame();

    /**
     * The surface is prepared and the context made current before drawFrame issues GL calls, and
     * any GL error from the frame is checked afterwards.
     */
    public final void render() {
        prepareSurface();
        ensureContext();
        drawFrame();
        EglCore.checkGlError();
    }
}
