package com.jalnelix.android.lib.media.mediakit.core.opengl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

/**
 * Draws a bitmap, turned by a multiple of 90 degrees, at its own (turned) size; GlTexture draws
 * from it to take a bitmap in. The bitmap goes into a texture of its own, made in the current
 * context.
 */
class BitmapRenderHelper extends GlTextureRenderer {

    private GlTexture source;

    BitmapRenderHelper() {
        setScaleType(ScaleType.FIT_XY);
    }

    public void setBitmap(Bitmap bitmap, int rotation) {
        if (source == null || source.isReleased()) {
            source = new GlTexture(GLES20.GL_TEXTURE_2D);
            source.prepareSurface();
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, source.getTextureId());
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        EglCore.checkGlError();
        source.setWidth(bitmap.getWidth());
        source.setHeight(bitmap.getHeight());

        boolean quarterTurn = rotation % 180 != 0;
        setWidth(quarterTurn ? bitmap.getHeight() : bitmap.getWidth());
        setHeight(quarterTurn ? bitmap.getWidth() : bitmap.getHeight());

        // turn the texture coordinates about the texture's centre
        float[] matrix = getTextureMatrix();
        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, 0.5f, 0.5f, 0f);
        Matrix.rotateM(matrix, 0, rotation, 0f, 0f, 1f);
        Matrix.translateM(matrix, 0, -0.5f, -0.5f, 0f);
        setTexture(source);
    }

    @Override
    protected void release() {
        super.release();
        if (source != null) {
            source.releaseSurface();
            source = null;
        }
    }
}
