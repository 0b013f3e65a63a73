package com.jalnelix.android.lib.media.mediakit.filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * Creates and deletes the textures and framebuffers the renderer hands out as Frames.
 */
final class FboUtils {

    private FboUtils() {
    }

    static int createTexture() {
        return newTexture(GLES20.GL_TEXTURE_2D);
    }

    static int createOesTexture() {
        return newTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    private static int newTexture(int target) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(target, ids[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(target, 0);
        return ids[0];
    }

    /** (Re)allocates an empty RGBA texture of the given size. */
    static void allocateTexture(int texture, int width, int height) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    static int createFramebuffer() {
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        return ids[0];
    }

    static void attachTexture(int framebuffer, int texture) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    static void deleteTexture(int texture) {
        GLES20.glDeleteTextures(1, new int[]{texture}, 0);
    }

    static void deleteFramebuffer(int framebuffer) {
        GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
    }
}
