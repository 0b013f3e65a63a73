package framework.filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws a 2D texture onto the current output (surface or framebuffer), stretched over the output
 * size. Coordinates come as two floats per vertex, drawn as a triangle strip. The GL program is
 * built on the first draw, so every call must run on the GL thread.
 */
public class GlFilter {

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTextureCoord;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = aPosition;\n"
                    + "    vTextureCoord = aTextureCoord.xy;\n"
                    + "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform sampler2D sTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                    + "}\n";

    private static final int COORDS_PER_VERTEX = 2;

    private int program;
    private int positionHandle;
    private int texCoordHandle;
    private int textureHandle;

    private int inputWidth;
    private int inputHeight;
    private int outputWidth;
    private int outputHeight;

    public void setInputSize(int width, int height) {
        inputWidth = width;
        inputHeight = height;
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public int getInputWidth() {
        return inputWidth;
    }

    public int getInputHeight() {
        return inputHeight;
    }

    /**
     * The output width.
     */
    public int getWidth() {
        return outputWidth;
    }

    /**
     * The output height.
     */
    public int getHeight() {
        return outputHeight;
    }

    /**
     * Draws the texture over the whole output. Nothing is drawn when the program can't be built.
     */
    public void draw(int textureId, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
        if (!ensureProgram()) {
            return;
        }
        if (outputWidth > 0 && outputHeight > 0) {
            GLES20.glViewport(0, 0, outputWidth, outputHeight);
        }
        GLES20.glUseProgram(program);

        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureHandle, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexBuffer.limit() / COORDS_PER_VERTEX);

        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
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
        textureHandle = GLES20.glGetUniformLocation(program, "sTexture");
        return true;
    }
}
