/*
 * Owns an offscreen RGBA texture attached as color attachment 0 of a framebuffer, so one pass can
 * draw into it and a later pass can sample it. allocate recreates both objects only when nothing
 * is allocated or the size changes. bindForDraw points drawing at the framebuffer with a matching
 * viewport.
 */
package com.jalnelix.android.lib.internal;

import android.opengl.GLES20;
import android.opengl.GLES30;

final class RenderTarget {
  private static final int[] colorAttachment = new int[] {GLES20.GL_COLOR_ATTACHMENT0};
  private int textureId;
  private int framebufferId;
  private int width;
  private int height;

  void allocate(int width, int height) {
    // After release the id is zero but the old size remains, so this check forces a reallocation
    // even when the size is the same.
    if (textureId != 0 && width == this.width && height == this.height) {
      return;
    }
    release();
    this.width = width;
    this.height = height;
    int[] textures = new int[1];
    int[] framebuffers = new int[1];
    GLES20.glGenTextures(1, textures, 0);
    GLES20.glGenFramebuffers(1, framebuffers, 0);
    textureId = textures[0];
    framebufferId = framebuffers[0];
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
    // A null data pointer allocates storage without uploading pixels.
    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.width, this.height, 0, GLES20.GL_RGBA,
                           GLES20.GL_UNSIGNED_BYTE, null);
    GlUtils.setTextureParameters();
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                                        textureId, 0);
    // The default framebuffer is rebound so that allocation leaves no offscreen binding active for
    // the caller.
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
  }

  void bindForDraw() {
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
    GLES20.glViewport(0, 0, width, height);
    // Invalidating the color attachment tells GL that the previous contents need not be loaded,
    // because the next draw replaces them.
    GLES30.glInvalidateFramebuffer(GLES20.GL_FRAMEBUFFER, colorAttachment.length,
                                             colorAttachment, 0);
  }

  int getTextureId() {
    return textureId;
  }

  void release() {
    if (textureId != 0) {
      GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
      GLES20.glDeleteFramebuffers(1, new int[] {framebufferId}, 0);
      textureId = 0;
      framebufferId = 0;
    }
  }
}
