package com.jalnelix.android.lib.media.mediakit.camera.beauty;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import melrelor.image.GlUtils;

/**
 * Camera beauty pass: smooths skin (a neighbourhood blur kept where the colour stays close),
 * whitens and adds a red tint, each by a level in 0..1. process draws the input texture into its
 * own texture at the output size and returns that texture.
 */
public class BeautyFilter {
    private static final String TAG = "BeautyFilter";

    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec2 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate;\n" +
            "}";

    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 texelSize;\n" +
            "uniform float smoothLevel;\n" +
            "uniform float whitenLevel;\n" +
            "uniform float ruddyLevel;\n" +
            "void main() {\n" +
            "    vec4 center = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 sum = center.rgb;\n" +
            "    float weight = 1.0;\n" +
            "    for (int x = -2; x <= 2; x++) {\n" +
            "        for (int y = -2; y <= 2; y++) {\n" +
            "            if (x == 0 && y == 0) continue;\n" +
            "            vec3 c = texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * texelSize * 2.0).rgb;\n" +
            "            float w = 1.0 - clamp(distance(c, center.rgb) * 4.0, 0.0, 1.0);\n" +
            "            sum += c * w;\n" +
            "            weight += w;\n" +
            "        }\n" +
            "    }\n" +
            "    vec3 color = mix(center.rgb, sum / weight, smoothLevel);\n" +
            "    color = mix(color, vec3(1.0) - (vec3(1.0) - color) * (vec3(1.0) - color), whitenLevel * 0.5);\n" +
            "    color.r = mix(color.r, min(1.0, color.r * 1.1 + 0.02), ruddyLevel);\n" +
            "    gl_FragColor = vec4(color, center.a);\n" +
            "}";

    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final FloatBuffer vertexBuffer = toBuffer(VERTICES);
    private final FloatBuffer textureBuffer = toBuffer(TEXTURE_COORDS);

    private int width;
    private int height;
    private int outputWidth;
    private int outputHeight;
    private volatile float smooth;
    private volatile float whiten;
    private volatile float ruddy;

    private int program;
    private int positionLocation;
    private int texCoordLocation;
    private int textureLocation;
    private int texelSizeLocation;
    private int smoothLocation;
    private int whitenLocation;
    private int ruddyLocation;
    private int framebuffer;
    private int outputTexture;
    private int bufferWidth;
    private int bufferHeight;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setOutputWidth(int outputWidth) {
        this.outputWidth = outputWidth;
    }

    public void setOutputHeight(int outputHeight) {
        this.outputHeight = outputHeight;
    }

    public void setSmooth(float smooth) {
        this.smooth = smooth;
    }

    public void setWhiten(float whiten) {
        this.whiten = whiten;
    }

    public void setRuddy(float ruddy) {
        this.ruddy = ruddy;
    }

    /** Runs on the GL thread; returns the input itself while every level is 0 or nothing can be drawn. */
    public int process(int textureId) {
        if (smooth <= 0f && whiten <= 0f && ruddy <= 0f) {
            return textureId;
        }
        if (outputWidth <= 0 || outputHeight <= 0 || !ensureProgram()) {
            return textureId;
        }
        ensureFramebuffer();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        GLES20.glUseProgram(program);
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glUniform2f(texelSizeLocation, 1f / Math.max(1, width), 1f / Math.max(1, height));
        GLES20.glUniform1f(smoothLocation, smooth);
        GLES20.glUniform1f(whitenLocation, whiten);
        GLES20.glUniform1f(ruddyLocation, ruddy);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return outputTexture;
    }

    public void release() {
        GlUtils.deleteProgram(program);
        program = 0;
        GlUtils.deleteTexture(outputTexture);
        outputTexture = 0;
        GlUtils.deleteFramebuffer(framebuffer);
        framebuffer = 0;
        bufferWidth = 0;
        bufferHeight = 0;
    }

    private boolean ensureProgram() {
        if (program != 0) {
            return true;
        }
        int vs = GlUtils.compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fs = GlUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        if (vs == 0 || fs == 0) {
            GlUtils.deleteShader(vs);
            GlUtils.deleteShader(fs);
            return false;
        }
        int p = GLES20.glCreateProgram();
        GLES20.glAttachShader(p, vs);
        GLES20.glAttachShader(p, fs);
        GLES20.glLinkProgram(p);
        GlUtils.deleteShader(vs);
        GlUtils.deleteShader(fs);
        int[] status = new int[1];
        GLES20.glGetProgramiv(p, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(p));
            GLES20.glDeleteProgram(p);
            return false;
        }
        program = p;
        positionLocation = GLES20.glGetAttribLocation(p, "position");
        texCoordLocation = GLES20.glGetAttribLocation(p, "inputTextureCoordinate");
        textureLocation = GLES20.glGetUniformLocation(p, "inputImageTexture");
        texelSizeLocation = GLES20.glGetUniformLocation(p, "texelSize");
        smoothLocation = GLES20.glGetUniformLocation(p, "smoothLevel");
        whitenLocation = GLES20.glGetUniformLocation(p, "whitenLevel");
        ruddyLocation = GLES20.glGetUniformLocation(p, "ruddyLevel");
        return true;
    }

    private void ensureFramebuffer() {
        if (framebuffer != 0 && bufferWidth == outputWidth && bufferHeight == outputHeight) {
            return;
        }
        GlUtils.deleteTexture(outputTexture);
        GlUtils.deleteFramebuffer(framebuffer);
        outputTexture = GlUtils.createTexture();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, outputTexture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, outputWidth, outputHeight, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        framebuffer = GlUtils.createFramebuffer();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, outputTexture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        bufferWidth = outputWidth;
        bufferHeight = outputHeight;
    }

    private static FloatBuffer toBuffer(float[] values) {
        FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(values).position(0);
        return fb;
    }
}
