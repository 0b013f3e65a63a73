package melrelor.filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import framework.util2.GlUtils;

import java.nio.FloatBuffer;

import melrelor.interpolator.GlUtil;

/**
 * Draws the camera's external (OES) texture, through the SurfaceTexture's transform, into an
 * offscreen 2D texture of the frame size, which the rest of the pipeline reads.
 */
public class CameraFilter {
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTextureCoord;\n"
                    + "uniform mat4 uTexMatrix;\n"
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

    private final float[] transform = new float[16];
    private int program;
    private int positionHandle, texCoordHandle, textureHandle, matrixHandle;
    private int framebuffer;
    private int texture;
    private int inputWidth, inputHeight;
    private int frameWidth, frameHeight;
    private int outputWidth, outputHeight;
    private int allocatedWidth, allocatedHeight;

    public CameraFilter() {
        android.opengl.Matrix.setIdentityM(transform, 0);
    }

    public void setTransform(float[] matrix) {
        if (matrix != null) {
            System.arraycopy(matrix, 0, transform, 0, 16);
        }
    }

    public void setInputSize(int width, int height) {
        inputWidth = width;
        inputHeight = height;
    }

    public void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /** Draws the OES texture into the offscreen texture and returns that texture. */
    public int process(int oesTexture, FloatBuffer vertices, FloatBuffer texCoords) {
        if (frameWidth <= 0 || frameHeight <= 0 || !ensureProgram()) {
            return oesTexture;
        }
        ensureFramebuffer();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glViewport(0, 0, frameWidth, frameHeight);
        GLES20.glUseProgram(program);
        vertices.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(positionHandle);
        texCoords.position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glUniformMatrix4fv(matrixHandle, 1, false, transform, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        GLES20.glUniform1i(textureHandle, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertices.limit() / 2);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        if (outputWidth > 0 && outputHeight > 0) {
            GLES20.glViewport(0, 0, outputWidth, outputHeight);
        }
        return texture;
    }

    public void release() {
        releaseFramebuffer();
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    private boolean ensureProgram() {
        if (program != 0) {
            return true;
        }
        int vs = GlUtils.loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fs = GlUtils.loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        int p = GLES20.glCreateProgram();
        GLES20.glAttachShader(p, vs);
        GLES20.glAttachShader(p, fs);
        GLES20.glLinkProgram(p);
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(p, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] == 0) {
            GLES20.glDeleteProgram(p);
            return false;
        }
        program = p;
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        textureHandle = GLES20.glGetUniformLocation(program, "sTexture");
        matrixHandle = GLES20.glGetUniformLocation(program, "uTexMatrix");
        return true;
    }

    /** (Re)makes the offscreen texture when the frame size changed. */
    private void ensureFramebuffer() {
        if (framebuffer != 0 && allocatedWidth == frameWidth && allocatedHeight == frameHeight) {
            return;
        }
        releaseFramebuffer();
        texture = GlUtil.createTexture();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, frameWidth, frameHeight, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        framebuffer = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        allocatedWidth = frameWidth;
        allocatedHeight = frameHeight;
    }

    private void releaseFramebuffer() {
        if (framebuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
            framebuffer = 0;
        }
        if (texture != 0) {
            GlUtil.deleteTexture(texture);
            texture = 0;
        }
    }
}
