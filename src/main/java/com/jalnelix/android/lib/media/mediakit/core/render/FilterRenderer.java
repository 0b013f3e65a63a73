/*
 * Draws one 2D texture frame into the current target with a shader program. A frame given to
 * setSource supplies the texture, and render data given to setInput supplies opacity, intensity
 * and optional custom shader names or paths. drawContent is the per-frame path, and it relies on
 * the attribute and uniform locations cached in onProgramLinked, so they are valid only after the
 * program has been linked. The texture matrix is fit-scaled by updateTransform, and subclasses may
 * then adjust both matrices in prepareInput before they are uploaded.
 */
package com.jalnelix.android.lib.media.mediakit.core.render;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextUtils;

import com.jalnelix.android.lib.media.mediakit.core.opengl.EglCore;
import com.jalnelix.android.lib.media.mediakit.core.opengl.GlProgramRenderer;
import com.jalnelix.android.lib.media.mediakit.core.opengl.GlTexture;

import java.nio.FloatBuffer;

import melrelor.decode2.PooledFrame;
import melrelor.image.MatrixUtils;

public class FilterRenderer<E extends RenderData> extends GlProgramRenderer {

    /**
     * Maps positions through pMatrix and texture coordinates through tMatrix, passing only xy to
     * the fragment stage.
     */
    private static final String VERTEX_SHADER =
            "precision highp float;\n" +
                    "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "uniform mat4 pMatrix;\n" +
                    "uniform mat4 tMatrix;\n" +
                    "\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    gl_Position = pMatrix*position;\n" +
                    "    textureCoordinate = (tMatrix*inputTextureCoordinate).xy;\n" +
                    "}";

    /**
     * Writes transparent black when inputTextureSize is not positive in both axes or the
     * coordinate falls outside [0,1], so a missing texture and the bars left by the fit transform
     * stay empty; the sampled alpha is then multiplied by iOpacity.
     */
    private static final String FRAGMENT_SHADER =
            "precision highp float;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform vec2 inputTextureSize;\n" +
                    "uniform vec2 iResolution;\n" +
                    "uniform float iTime;\n" +
                    "uniform float iDuration;\n" +
                    "uniform float iOpacity;\n" +
                    "\n" +
                    "\n" +
                    "\n" +
                    "bool bound(vec2 uv){\n" +
                    "    return all(greaterThanEqual(uv, vec2(0.0))) && all(lessThanEqual(uv, vec2(1.0)));\n" +
                    "}\n" +
                    "\n" +
                    "bool validSize(vec2 uv){\n" +
                    "    return all(greaterThan(inputTextureSize, vec2(0.0)));\n" +
                    "}\n" +
                    "\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    vec4 color  = vec4(0.0);\n" +
                    "    if (validSize(inputTextureSize) && bound(textureCoordinate)){\n" +
                    "        color  = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "    }\n" +
                    "    color.a = color.a*iOpacity;\n" +
                    "    gl_FragColor = color;\n" +
                    "}";

    /**
     * The frame whose GL texture is sampled; when it is null or its texture is released, the size
     * is uploaded as 0x0 and the shader outputs transparent.
     */
    private PooledFrame source;

    private int positionLocation;
    private int texCoordLocation;
    private int resolutionLocation;
    private int mvpLocation;
    private int textureMatrixLocation;
    private int textureSizeLocation;
    private int textureLocation;
    private int timeLocation;
    private int durationLocation;
    /**
     * Looked up as iIntensity, which the built-in fragment shader does not declare; the location
     * is then -1 and GL ignores the upload, so only a custom shader that declares it receives the
     * value.
     */
    private int intensityLocation;
    private int opacityLocation;
    private E input;
    /**
     * Stored as ints but uploaded with glUniform1f, so the shader sees whole-number floats.
     */
    private int time;
    private int duration;

    /**
     * The built-in shader sources are handed to the base as defaults; setInput may later point it
     * at other shaders.
     */
    public FilterRenderer() {
        setDefaultVertexName(VERTEX_SHADER);
        setDefaultFragmentName(FRAGMENT_SHADER);
    }

    @Override
    protected final void drawContent(int width, int height) {
        // With no render data the target is cleared to transparent, and nothing else is set up or
        // drawn.
        if (input == null) {
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            return;
        }

        // These stay 0 unless a live texture is bound, which tells both the shader and
        // updateTransform that there is no image.
        int textureWidth = 0;
        int textureHeight = 0;

        GLES20.glUniform2f(resolutionLocation, width, height);

        EglCore.checkGlError();

        FloatBuffer vb = getPositionBuffer();
        FloatBuffer tb = getTextureCoordBuffer();

        // clear() rewinds each buffer to position 0, so glVertexAttribPointer reads from the first
        // vertex; a position left elsewhere would shift the quad.
        vb.clear();
        tb.clear();

        GLES20.glEnableVertexAttribArray(positionLocation);
        EglCore.checkGlError();
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        EglCore.checkGlError();
        // Both attributes use two floats per vertex, and the four vertices are drawn as a triangle
        // strip below.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0,
                vb);
        EglCore.checkGlError();

        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0,
                tb);
        EglCore.checkGlError();

        GlTexture src = source == null ? null : source.getGlFrame();

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        EglCore.checkGlError();

        // A released texture is treated like a missing source, and unit 0 is bound to no texture.
        if (src != null && !src.isReleased()) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, src.getTextureId());
            EglCore.checkGlError();

            textureWidth = src.getWidth();
            textureHeight = src.getHeight();
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            EglCore.checkGlError();
        }

        GLES20.glUniform2f(textureSizeLocation, textureWidth, textureHeight);
        EglCore.checkGlError();
        // The sampler reads texture unit 0, which matches the glActiveTexture call above.
        GLES20.glUniform1i(textureLocation, 0);
        EglCore.checkGlError();
        GLES20.glUniform1f(timeLocation, time);
        EglCore.checkGlError();
        GLES20.glUniform1f(durationLocation, duration);
        EglCore.checkGlError();
        GLES20.glUniform1f(intensityLocation, input.getIntensity());
        EglCore.checkGlError();
        GLES20.glUniform1f(opacityLocation, input.getOpacity());
        EglCore.checkGlError();

        // Order matters: updateTransform writes textureMatrix, prepareInput may then change it or
        // mvpMatrix, and only after that are both uploaded.
        updateTransform((float) textureWidth, (float) textureHeight, (float) width, (float) height);

        prepareInput(input, width, height, textureWidth, textureHeight);

        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        EglCore.checkGlError();

        GLES20.glUniformMatrix4fv(textureMatrixLocation, 1, false, textureMatrix, 0);
        EglCore.checkGlError();

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        EglCore.checkGlError();

        GLES20.glDisableVertexAttribArray(positionLocation);
        EglCore.checkGlError();
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        EglCore.checkGlError();
    }

    /**
     * Builds textureMatrix so the texture fits inside the view with its aspect ratio kept. The net
     * effect per axis is u' = 0.5 + (u - 0.5) * k, where k is 1/scale on x or scale on y. Example:
     * a 1920x1080 texture in a 1080x1920 view gives 1.778 / 0.5625 = 3.16, so v from 0.342 to
     * 0.658 maps onto 0..1. The rest of the height lands outside [0,1], where the fragment shader
     * outputs transparent.
     */
    protected void updateTransform(float textureWidth, float textureHeight, float viewWidth, float viewHeight) {
        // With no texture size the matrix is identity, because the ratio below would divide by
        // zero.
        if (textureWidth <= 0 || textureHeight <= 0) {
            MatrixUtils.setIdentity(textureMatrix);
            return;
        }
        // Scale texture coordinates around the center so the whole texture fits the view
        MatrixUtils.setIdentity(textureMatrix);
        Matrix.translateM(textureMatrix, 0, 0.5f, 0.5f, 0);
        Matrix.scaleM(textureMatrix, 0, 0.5f, 0.5f, 0);
        final float sourceRatio = textureWidth / textureHeight;
        final float dstRatio = viewWidth / viewHeight;
        final float scale = sourceRatio / dstRatio;
        // A scale below 1 means the texture is relatively narrower than the view, so x is
        // stretched and side bars remain; otherwise y is stretched and bars remain at the top and
        // bottom.
        if (scale < 1.0) {
            Matrix.scaleM(textureMatrix, 0, 1.0f / scale, 1.0f, 0);
        } else {
            Matrix.scaleM(textureMatrix, 0, 1.0f, scale, 0);
        }
        Matrix.scaleM(textureMatrix, 0, 2.0f, 2.0f, 0);
        Matrix.translateM(textureMatrix, 0, -0.5f, -0.5f, 0);
    }

    @Override
    protected void onProgramLinked(int program) {
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        resolutionLocation = GLES20.glGetUniformLocation(program, "iResolution");
        mvpLocation = GLES20.glGetUniformLocation(program, "pMatrix");
        textureMatrixLocation = GLES20.glGetUniformLocation(program, "tMatrix");
        textureSizeLocation = GLES20.glGetUniformLocation(program, "inputTextureSize");
        textureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
        durationLocation = GLES20.glGetUniformLocation(program, "iDuration");
        intensityLocation = GLES20.glGetUniformLocation(program, "iIntensity");
        opacityLocation = GLES20.glGetUniformLocation(program, "iOpacity");
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * The value is only stored; the texture is looked up at each drawContent, and a frame whose
     * texture has been released by then draws as empty.
     */
    public void setSource(PooledFrame source) {
        this.source = source;
    }

    /**
     * For each shader on its own, a non-empty resource name takes precedence over a file path; a
     * null input clears both file paths.
     */
    public void setInput(E input) {
        this.input = input;
        if (input == null) {
            setVertexFilePath(null);
            setFragmentFilePath((String) null);
        } else {
            if (!TextUtils.isEmpty(input.getVertexResName())) {
                setVertexResName(input.getVertexResName());
            } else {
                setVertexFilePath(input.getVertexFilePath());
            }
            if (!TextUtils.isEmpty(input.getFragmentResName())) {
                setFragmentResName(input.getFragmentResName());
            } else {
                setFragmentFilePath(input.getFragmentFilePath());
            }
        }
    }

    public E getInput() {
        return input;
    }

    /**
     * Hook for subclasses that runs after the fit transform and before the matrices are uploaded;
     * it does nothing by default.
     */
    protected void prepareInput(E renderData, int width, int height, int textureWidth, int textureHeight) {
    }

    protected void loadShaders() {

    }
}
