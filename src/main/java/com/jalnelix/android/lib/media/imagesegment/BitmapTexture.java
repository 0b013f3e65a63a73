/*
 * Owns one GL texture that holds the last bitmap uploaded. The texture is created on the first
 * upload with linear filtering and edge clamping, and the same id is reused after that. Uploads
 * leave the caller's 2D texture binding as it was, and release deletes the texture and returns the
 * size fields to -1. uploadBitmap and release need a current GL context on the calling thread.
 */
package com.jalnelix.android.lib.media.imagesegment;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

class BitmapTexture {
    /**
     * -1 means no texture exists; release sets it back so the next upload generates a new one.
     */
    private int textureId=-1;
    private Bitmap bitmap;
    private int width=-1;
    private int height=-1;
    public void uploadBitmap(final Bitmap bitmap){
        // Compared by reference: passing the same Bitmap again skips the upload even if its pixels
        // changed.
        if(this.bitmap==bitmap){
            return;
        }
        this.bitmap=bitmap;
        // remember the currently bound texture so it can be restored afterwards
        final int[] boundTexture=new int[1];
        GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D,boundTexture,0);
        final int[] textures=new int[1];
        if(textureId==-1){
            GLES20.glGenTextures(1,textures,0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textures[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
            textureId=textures[0];
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textureId);
        // Reallocates level 0 to the bitmap's size on every upload.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D,0,bitmap,0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,boundTexture[0]);
        width=bitmap.getWidth();
        height=bitmap.getHeight();
    }
    public int getTextureId(){
        return textureId;
    }
    public int getHeight(){
        return height;
    }
    public int getWidth(){
        return width;
    }
    public void release(){
        bitmap=null;
        if(textureId!=-1){
            final int[] textures=new int[]{textureId};
            GLES20.glDeleteTextures(1,textures,0);
            textureId=-1;
        }
        height=-1;
        width=-1;
    }
}
