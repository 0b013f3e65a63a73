/*
 * Keeps one GL texture for the most recently uploaded bitmap. The texture is created on the first
 * upload and reused after that. An upload of the same size replaces only the pixels; a new size
 * reallocates storage and reapplies the texture parameters.
 */
package com.jalnelix.android.lib.internal;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

final class BitmapTexture {
  private int textureId;
  private int width;
  private int height;

  void upload(Bitmap bitmap) {
    if (textureId == 0) {
      int[] textures = new int[1];
      GLES20.glGenTextures(1, textures, 0);
      textureId = textures[0];
    }
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
    // Width and height start at zero and are reset to zero by release, so the first upload always
    // takes the full allocation branch.
    if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
      GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
    } else {
      GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
      GlUtils.setTextureParameters();
      width = bitmap.getWidth();
      height = bitmap.getHeight();
    }
  }

  int getTextureId() {
    return textureId;
  }

  void release() {
    if (textureId != 0) {
      GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
      // Zeroing the id lets a later upload generate a fresh texture instead of binding a deleted
      // one.
      textureId = 0;
      width = 0;
      height = 0;
    }
  }
}
