/*
 * Adds a second image input to the base GPU filter. The vertex shader passes a second set of
 * texture coordinates through, and onInit looks up that attribute and the uniform
 * inputImageTexture2. A bitmap given to setBitmap is queued with runOnDraw and uploaded to texture
 * unit 3 on the draw thread. onPreDraw binds that texture and the coordinate buffer built by
 * setRotation before each draw, and onDestroy deletes the texture.
 */
package com.jalnelix.android.lib.media.image.gpuimage.filter.internal;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalnelix.android.lib.media.image.gpuimage.Rotation;
import com.jalnelix.android.lib.media.image.gpuimage.filter.GPUImageFilter;

import framework.gl.TextureLoader;
import framework.gl.TextureRotation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GPUImageTwoInputFilter extends GPUImageFilter implements Parcelable {

    public static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
            "}";

    private int texCoord2Handle;
    private int texture2Handle;
    /**
     * -1 means no texture has been loaded; uploads happen only while it is -1, and onDestroy
     * resets it to -1.
     */
    private int textureId = -1;

    private ByteBuffer textureBuffer;

    protected Bitmap bitmap;

    protected GPUImageTwoInputFilter(Parcel in) {
        super(in);
        // The three ints written by writeToParcel are read and discarded to keep the parcel
        // position aligned. GL handles and texture ids are not reused, and the coordinates are
        // rebuilt for normal rotation.
        in.readInt();
        in.readInt();
        in.readInt();
        setRotation(Rotation.NORMAL, false, false);
    }

    /**
     * 基于 VERTEX_SHADER 的双图像输入滤镜
     *
     * @param fragmentShader 像素片段的着色器
     */
    public GPUImageTwoInputFilter(String fragmentShader) {
        this(VERTEX_SHADER, fragmentShader);
    }

    /**
     * 双图像输入滤镜
     *
     * @param vertexShader   顶点着色器
     * @param fragmentShader 像素片段的着色器
     */
    public GPUImageTwoInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        setRotation(Rotation.NORMAL, false, false);
    }

    @Override
    public boolean onInit() {
        super.onInit();
        texCoord2Handle = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        texture2Handle = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        GLES20.glEnableVertexAttribArray(texCoord2Handle);
        return true;
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Queues the upload again after initialisation; because onDestroy resets textureId, a
        // filter that is initialised again reloads its bitmap.
        if (bitmap != null && !bitmap.isRecycled()) {
            uploadBitmap(bitmap);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        // Recycled bitmaps are rejected; null is accepted and only clears the reference, leaving
        // any loaded texture in place.
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        this.bitmap = bitmap;
        uploadBitmap(this.bitmap);
    }

    public void uploadBitmap(final Bitmap bitmap) {
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Runs later on the draw thread. Once a texture exists, a newer bitmap is not
                // uploaded, so the earlier image stays in use until onDestroy.
                if (textureId == -1 && bitmap != null) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    textureId = TextureLoader.loadTexture(bitmap, -1, false);
                }
            }
        });
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void recycleBitmap() {
        // Only a live bitmap is recycled and cleared; a texture already uploaded from it is
        // unaffected.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (textureId >= 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }

        if (texCoord2Handle >= 0) {
            GLES20.glDisableVertexAttribArray(texCoord2Handle);
        }
    }

    @Override
    protected void onPreDraw() {
        GLES20.glEnableVertexAttribArray(texCoord2Handle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // The uniform value 3 must match the GL_TEXTURE3 unit activated above, or the sampler
        // reads a different unit.
        GLES20.glUniform1i(texture2Handle, 3);
        // GL reads from the buffer's current position, so the buffer is rewound before each draw.
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoord2Handle, 2, GLES20.GL_FLOAT, false, 0,
                textureBuffer);
    }

    public void setRotation(final Rotation rotation, final boolean flipHorizontal,
                            final boolean flipVertical) {
        float[] textureCoordinates = TextureRotation.getTextureCoordinates(rotation, flipHorizontal, flipVertical);

        // 32 bytes hold 8 floats of 4 bytes each, an (x, y) pair for each of the four quad
        // corners; native byte order is what GL expects from direct buffers.
        ByteBuffer bb = ByteBuffer.allocateDirect(32);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(textureCoordinates);
        // flip affects only the float view, and the byte buffer stored below keeps its own
        // position at 0.
        fb.flip();
        textureBuffer = bb;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // These are GL names local to the current context; the reading side discards them.
        dest.writeInt(texCoord2Handle);
        dest.writeInt(texture2Handle);
        dest.writeInt(textureId);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        in.readInt();
        in.readInt();
        in.readInt();
    }
}
