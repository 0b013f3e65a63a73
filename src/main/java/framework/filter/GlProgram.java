package framework.filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

/**
 * First stage of the camera pipeline: draws the camera's external (OES) texture, through the
 * texture transform matrix the SurfaceTexture gives, into a 2D texture of its own framebuffer.
 * Coordinates come as two floats per vertex, drawn as a triangle strip. GL objects are built on
 * the first draw, so every call must run on the GL thread.
 */
public class GlProgram {

    private static final String VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTextureCoord;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = aPosition;\n"
                    + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
                    + "}\n";

    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                    + "}\n";

    private static final int COORDS_PER_VERTEX = 2;

    private final float[] transformMatrix = new float[16];

    private int program;
    private int positionHandle;
    private int texCoordHandle;
    private int texMatrixHandle;
    private int textureHandle;

    private int frameBuffer;
    private int frameTexture;
    private int frameBufferWidth;
    private int frameBufferHeight;
    /**
     * Size of the current framebuffer's texture; it is rebuilt when the requested size differs.
     */
    private int allocatedWidth;
    private int allocatedHeight;

    private int inputWidth;
    private int inputHeight;
    private int outputWidth;
    private int outputHeight;

    public GlProgram() {
        Matrix.setIdentityM(transformMatrix, 0);
    }

    /**
     * The SurfaceTexture's 4x4 texture matrix; null means identity.
     */
    public void setTransformMatrix(float[] matrix) {
        if (matrix == null || matrix.length < 16) {
            Matrix.setIdentityM(transformMatrix, 0);
        } else {
            System.arraycopy(matrix, 0, transformMatrix, 0, 16);
        }
    }

    public void setInputSize(int width, int height) {
        inputWidth = width;
        inputHeight = height;
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setFrameBufferSize(int width, int height) {
        frameBufferWidth = width;
        frameBufferHeight = height;
    }

    public int getInputWidth() {
        return inputWidth;
    }

    public int getInputHeight() {
        return inputHeight;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    /**
     * Draws the OES texture into this program's framebuffer texture.
     *
     * @return the framebuffer's 2D texture; the OES texture itself when no framebuffer size is set
     * or the GL objects can't be built
     */
    public int drawToTexture(int oesTextureId, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
        if (frameBufferWidth <= 0 || frameBufferHeight <= 0 || !ensureProgram() || !ensureFrameBuffer()) {
            return oesTextureId;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        int viewportWidth = frameBufferWidth;
        int viewportHeight = frameBufferHeight;
        GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(texMatrixHandle, 1, false, transformMatrix, 0);

        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId);
        GLES20.glUniform1i(textureHandle, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexBuffer.limit() / COORDS_PER_VERTEX);

        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return frameTexture;
    }

    public void release() {
        releaseFrameBuffer();
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    private boolean ensureProgram() {
        if (program != 0) {
            return true;
        }
        program = GlShaders.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        if (program == 0) {
            return false;
        }
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        texMatrixHandle = GLES20.glGetUniformLocation(program, "uTexMatrix");
        textureHandle = GLES20.glGetUniformLocation(program, "sTexture");
        return true;
    }

    private boolean ensureFrameBuffer() {
        if (frameBuffer != 0 && allocatedWidth == frameBufferWidth && allocatedHeight == frameBufferHeight) {
            return true;
        }
        releaseFrameBuffer();
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        frameTexture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, frameBufferWidth, frameBufferHeight, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glGenFramebuffers(1, ids, 0);
        frameBuffer = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, frameTexture, 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            releaseFrameBuffer();
            return false;
        }
        allocatedWidth = frameBufferWidth;
        allocatedHeight = frameBufferHeight;
        return true;
    }

    private void releaseFrameBuffer() {
        if (frameBuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer}, 0);
            frameBuffer = 0;
        }
        if (frameTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{frameTexture}, 0);
            frameTexture = 0;
        }
        allocatedWidth = 0;
        allocatedHeight = 0;
    }
}
