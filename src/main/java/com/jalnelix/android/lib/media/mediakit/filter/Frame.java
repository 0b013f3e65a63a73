package com.jalnelix.android.lib.media.mediakit.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A texture of a given size, with the framebuffer it is attached to (0 for the default one),
 * handed between the filters of a TextureFrameRenderer.
 */
public class Frame {
    private final TextureFrameRenderer renderer;
    int framebufferId;
    int textureId;
    int textureTarget = GLES20.GL_TEXTURE_2D;
    int width;
    int height;

    public Frame(TextureFrameRenderer renderer) {
        this.renderer = renderer;
    }

    public TextureFrameRenderer getRenderer() {
        return renderer;
    }

    public int getFramebufferId() {
        return framebufferId;
    }

    public int getTextureId() {
        return textureId;
    }

    public int getTarget() {
        return textureTarget;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Reads the framebuffer back into a new bitmap, turned upright (GL rows start at the bottom).
     */
    public Bitmap readBitmap() {
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        int[] colors = new int[width * height];
        for (int y = 0; y < height; y++) {
            int row = (height - 1 - y) * width * 4;
            for (int x = 0; x < width; x++) {
                int i = row + x * 4;
                int r = pixels.get(i) & 0xff;
                int g = pixels.get(i + 1) & 0xff;
                int b = pixels.get(i + 2) & 0xff;
                int a = pixels.get(i + 3) & 0xff;
                colors[y * width + x] = (a << 24) | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }
}
