/*
 * Presents frames on an Android window target, a Surface or SurfaceTexture, through an EGL window
 * surface on the shared EglCore context. drawFrame draws the caller's renderer into a temporary 2D
 * texture, then runs that texture through an FXAA anti-aliasing shader pass onto the window and
 * swaps. drawFrameConditionalBlend instead draws the caller's renderer straight onto the window,
 * with blending switched by the blendEnabled flag. Both paths make the surface current, clear it
 * to transparent black, stamp the stored presentation time on the frame and release the context
 * afterwards. create must run before drawing or size queries, and release destroys the EGL surface
 * and the filter.
 */
package com.jalnelix.android.lib.media.mediakit.core.opengl;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.view.Surface;

/**
 * 抗锯齿surface
 */
public class FxaaWindowSurface extends EglSurfaceBase {

    // 顶点着色器
    private static final String VERTEX_SHADER = "" +
            "precision highp float;\n" +
            "\n" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform vec2 iResolution;\n" +
            "\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 v_rgbNW;\n" +
            "varying vec2 v_rgbNE;\n" +
            "varying vec2 v_rgbSW;\n" +
            "varying vec2 v_rgbSE;\n" +
            "varying vec2 v_rgbM;\n" +
            "varying vec2 inversevp;\n" +
            "\n" +
            "\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    inversevp = 1.0 / iResolution;\n" +
            "    vec2 fragCoord = textureCoordinate * iResolution;\n" +
            "    v_rgbNW = (fragCoord + vec2(-1.0, -1.0)) * inversevp;\n" +
            "    v_rgbNE = (fragCoord + vec2(1.0, -1.0)) * inversevp;\n" +
            "    v_rgbSW = (fragCoord + vec2(-1.0, 1.0)) * inversevp;\n" +
            "    v_rgbSE = (fragCoord + vec2(1.0, 1.0)) * inversevp;\n" +
            "    v_rgbM = vec2(fragCoord * inversevp);\n" +
            "}";
    // 片段shader
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 inputTextureSize;\n" +
            "uniform vec2 iResolution;\n" +
            "\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 v_rgbNW;\n" +
            "varying vec2 v_rgbNE;\n" +
            "varying vec2 v_rgbSW;\n" +
            "varying vec2 v_rgbSE;\n" +
            "varying vec2 v_rgbM;\n" +
            "varying vec2 inversevp;\n" +
            "\n" +
            "\n" +
            "#define FXAA_SPAN_MAX 16.0\n" +
            "#define FXAA_REDUCE_MUL   (1.0/FXAA_SPAN_MAX/4.0)\n" +
            "#define FXAA_REDUCE_MIN   (1.0/FXAA_SPAN_MAX/16.0)\n" +
            "\n" +
            "float fxaaluma(vec3 color) {\n" +
            "    return sqrt(dot(color.rgb, vec3(0.299, 0.587, 0.114)));\n" +
            "}\n" +
            "\n" +
            "vec4 fxaa(sampler2D tex, vec2 uv, vec2 inversevp,\n" +
            "vec2 v_rgbNW, vec2 v_rgbNE,\n" +
            "vec2 v_rgbSW, vec2 v_rgbSE,\n" +
            "vec2 v_rgbM) {\n" +
            "    vec4 color;\n" +
            "    vec3 rgbNW = texture2D(tex, v_rgbNW).xyz;\n" +
            "    vec3 rgbNE = texture2D(tex, v_rgbNE).xyz;\n" +
            "    vec3 rgbSW = texture2D(tex, v_rgbSW).xyz;\n" +
            "    vec3 rgbSE = texture2D(tex, v_rgbSE).xyz;\n" +
            "    vec4 texColor = texture2D(tex, v_rgbM);\n" +
            "    vec3 rgbM  = texColor.xyz;\n" +
            "    float lumaNW = fxaaluma(rgbNW);\n" +
            "    float lumaNE = fxaaluma(rgbNE);\n" +
            "    float lumaSW = fxaaluma(rgbSW);\n" +
            "    float lumaSE = fxaaluma(rgbSE);\n" +
            "    float lumaM  = fxaaluma(rgbM);\n" +
            "    float lumaMin = min(lumaM, min(min(lumaNW, lumaNE), min(lumaSW, lumaSE)));\n" +
            "    float lumaMax = max(lumaM, max(max(lumaNW, lumaNE), max(lumaSW, lumaSE)));\n" +
            "\n" +
            "    vec2 dir;\n" +
            "    dir.x = -((lumaNW + lumaNE) - (lumaSW + lumaSE));\n" +
            "    dir.y =  ((lumaNW + lumaSW) - (lumaNE + lumaSE));\n" +
            "\n" +
            "    float dirReduce = max((lumaNW + lumaNE + lumaSW + lumaSE) *\n" +
            "    (0.25 * FXAA_REDUCE_MUL), FXAA_REDUCE_MIN);\n" +
            "\n" +
            "    float rcpDirMin = 1.0 / (min(abs(dir.x), abs(dir.y)) + dirReduce);\n" +
            "    dir = min(vec2(FXAA_SPAN_MAX, FXAA_SPAN_MAX),\n" +
            "    max(vec2(-FXAA_SPAN_MAX, -FXAA_SPAN_MAX),\n" +
            "    dir * rcpDirMin)) * inversevp;\n" +
            "\n" +
            "    vec3 rgbA = 0.5 * (\n" +
            "    texture2D(tex, uv + dir * (1.0 / 3.0 - 0.5)).xyz +\n" +
            "    texture2D(tex, uv + dir * (2.0 / 3.0 - 0.5)).xyz);\n" +
            "    vec3 rgbB = rgbA * 0.5 + 0.25 * (\n" +
            "    texture2D(tex, uv + dir * -0.5).xyz +\n" +
            "    texture2D(tex, uv + dir * 0.5).xyz);\n" +
            "\n" +
            "    float lumaB = fxaaluma(rgbB);\n" +
            "    if ((lumaB < lumaMin) || (lumaB > lumaMax))\n" +
            "    color = vec4(rgbA, texColor.a);\n" +
            "    else\n" +
            "    color = vec4(rgbB, texColor.a);\n" +
            "    return color;\n" +
            "}\n" +
            "\n" +
            "\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = fxaa(inputImageTexture, textureCoordinate, inversevp, v_rgbNW, v_rgbNE, v_rgbSW, v_rgbSE, v_rgbM);\n" +
            "}";

    /**
     * Read only by drawFrameConditionalBlend; drawFrame enables blending regardless of this flag.
     */
    private boolean blendEnabled = true;

    /**
     * The window target passed to eglCreateWindowSurface; checkSurface inspects Surface and
     * SurfaceTexture instances, and any other type reaches EGL unchecked.
     */
    private final Object surface;
    /**
     * Second-pass renderer that draws the intermediate texture with the FXAA shaders, stretched
     * over the whole viewport by FIT_XY.
     */
    private final GlTextureRenderer filter;
    /**
     * Kept until overwritten and attached to every swapped frame; 0 until one of the setters runs.
     */
    private long presentationTimeNanos;
    /**
     * Null until create() succeeds; the size queries, both draw methods and release use it.
     */
    private EGLSurface eglSurface;


    /**
     * Package-private, so code outside the package goes through the static create; the surface is
     * validated here and again in create().
     */
    FxaaWindowSurface(Object surface) {
        this.surface = surface;
        checkSurface(surface);
        filter = new GlTextureRenderer();
        filter.setScaleType(ScaleType.FIT_XY);
        // The vertex shader computes texture coordinates one pixel away on each diagonal plus the
        // centre, using 1/iResolution as the pixel size; at a width of 1080, one pixel is about
        // 0.000926 in texture units.
        filter.setDefaultVertexName(VERTEX_SHADER);
        // The fragment shader takes luma as the square root of the 0.299/0.587/0.114 weighted sum
        // and derives an edge direction from the four diagonal lumas. It scales that direction by
        // the reciprocal of its smaller component plus a reduce term of at least 1/256, clamps it
        // to 16 pixels, then averages two taps (rgbA) and four taps (rgbB) along it. It keeps rgbB
        // unless its luma falls outside the min–max of the five samples, and always keeps the
        // centre alpha.
        filter.setDefaultFragmentName(FRAGMENT_SHADER);
    }

    public boolean getBlendEnabled() {
        return blendEnabled;
    }

    public void setBlendEnabled(boolean blendEnabled) {
        this.blendEnabled = blendEnabled;
    }

    @Override
    protected void create() {
        // Checked again because the window may have been released or invalidated between
        // construction and this call.
        checkSurface(surface);
        final EglCore eglCore = EglCore.getInstance();
        // Holds only EGL_NONE, so the surface gets default attributes.
        int[] surfaceAttribs = {
                EGL14.EGL_NONE
        };
        eglSurface = EGL14.eglCreateWindowSurface(eglCore.getDisplay(), eglCore.getConfig(), surface, surfaceAttribs, 0);
        EglCore.checkEglError();
        // Either EGL_NO_SURFACE or null counts as failure.
        if (eglSurface == EGL14.EGL_NO_SURFACE || eglSurface == null) {
            throw new RuntimeException("createWindowSurface fail");
        }
    }

    /**
     * Throws for null, for a Surface whose isValid is false, and on API 26+ for a released
     * SurfaceTexture; below API 26 a SurfaceTexture passes unchecked, as does any other type.
     */
    private void checkSurface(Object surface) {
        if (surface == null) {
            throw new RuntimeException("surface is null");
        } else if (surface instanceof Surface) {
            if (!((Surface) surface).isValid()) {
                throw new RuntimeException("surface is not valid");
            }
        } else if (surface instanceof SurfaceTexture) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (((SurfaceTexture) surface).isReleased()) {
                    throw new RuntimeException("SurfaceTexture is released");
                }
            }
        }
    }

    public int getWidth() {
        // Once isReleased() is true this returns 0 without querying EGL; otherwise the width is
        // read from EGL on each call.
        if (isReleased()) {
            return 0;
        } else {
            EglCore eglCore = EglCore.getInstance();
            int[] value = new int[1];
            EGL14.eglQuerySurface(eglCore.getDisplay(), eglSurface, EGL14.EGL_WIDTH, value, 0);
            EglCore.checkEglError();
            return value[0];
        }
    }

    public int getHeight() {
        // Same as getWidth, but queries EGL_HEIGHT.
        if (isReleased()) {
            return 0;
        } else {
            EglCore eglCore = EglCore.getInstance();
            int[] value = new int[1];
            EGL14.eglQuerySurface(eglCore.getDisplay(), eglSurface, EGL14.EGL_HEIGHT, value, 0);
            EglCore.checkEglError();
            return value[0];
        }
    }

    /**
     * Sets the presentation time stamp, in milliseconds.
     */
    public void setPresentationTimeMillis(long millis) {
        // For example, 33 ms becomes 33,000,000 ns; the value only takes effect at the next draw
        // call's swap.
        presentationTimeNanos = millis * 1000000L;
    }

    /**
     * Sets the presentation time stamp, in microseconds.
     */
    public void setPresentationTimeMicros(long micros) {
        // For example, 33,333 µs becomes 33,333,000 ns.
        presentationTimeNanos = micros * 1000L;
    }

    /**
     * Sets the presentation time stamp, in nanoseconds.
     */
    public void setPresentationTimeNanos(long nanos) {
        presentationTimeNanos = nanos;
    }

    /**
     * Two passes: the caller's renderer is drawn off-screen into a pooled texture, then the FXAA
     * filter draws that texture onto the window, sized to the renderer's width and height.
     */
    public void drawFrame(GlProgramRenderer renderer) {
        GlTexture dstTexture = GlTexture.obtainTexture2D();
        try {
            // Renders the caller's output into dstTexture, which becomes the FXAA input.
            dstTexture.drawFrom(renderer);
            this.filter.setTexture(dstTexture);
            this.filter.setWidth(renderer.getWidth());
            this.filter.setHeight(renderer.getHeight());
            makeCurrent();
            EglCore eglCore = EglCore.getInstance();
            EGLDisplay display = eglCore.getDisplay();
            EGLSurface surface = this.eglSurface;
            EGL14.eglMakeCurrent(display, surface, surface, eglCore.getContext());
            EglCore.checkEglError();
            // Framebuffer 0 is the window surface's own buffer, so the filter's output reaches the
            // window rather than any framebuffer left bound by earlier drawing.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            EglCore.checkGlError();
            // Clearing to fully transparent black leaves pixels the filter does not cover at alpha
            // 0.
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            EglCore.checkGlError();
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glEnable(GLES20.GL_BLEND);
            // RGB becomes source color times source alpha and alpha becomes the source alpha, with
            // the destination ignored; a source pixel (1, 0, 0, 0.5) is written as (0.5, 0, 0,
            // 0.5).
            GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ZERO, GLES20.GL_ONE, GLES20.GL_ZERO);
            EglCore.checkGlError();
            this.filter.render();
            EglCore.checkGlError();
            // The time must be set before eglSwapBuffers to apply to the frame that the swap
            // queues.
            EGLExt.eglPresentationTimeANDROID(eglCore.getDisplay(), eglSurface, presentationTimeNanos);
            EglCore.checkEglError();
            EGL14.eglSwapBuffers(eglCore.getDisplay(), eglSurface);
            EglCore.checkEglError();
        } finally {
            // Runs even when a step above throws, so blending is not left on for later users of
            // the shared context.
            GLES20.glDisable(GLES20.GL_BLEND);
            EglCore.getInstance().releaseCurrent();
            // The temporary texture is recycled after the swap that used it, or after a failure.
            dstTexture.recycle();
        }
    }

    /**
     * 根据是否开启混合，绘制图形
     *
     * @param renderer 绘图器
     */
    public void drawFrameConditionalBlend(GlProgramRenderer renderer) {
        // Single pass with no FXAA: the caller's renderer draws straight onto the window, and the
        // filter is not used.
        makeCurrent();
        EglCore eglCore = EglCore.getInstance();
        EGLDisplay display = eglCore.getDisplay();
        EGLSurface surface = this.eglSurface;
        EGL14.eglMakeCurrent(display, surface, surface, eglCore.getContext());
        EglCore.checkEglError();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        EglCore.checkGlError();
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        EglCore.checkGlError();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // With blendEnabled false the renderer's output replaces the cleared pixels unchanged;
        // when true, the same alpha-multiplying blend as in drawFrame applies.
        if (!blendEnabled) {
            GLES20.glDisable(GLES20.GL_BLEND);
        } else {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ZERO, GLES20.GL_ONE, GLES20.GL_ZERO);
        }
        EglCore.checkGlError();
        renderer.render();
        EglCore.checkGlError();
        EGLExt.eglPresentationTimeANDROID(eglCore.getDisplay(), eglSurface, presentationTimeNanos);
        EglCore.checkEglError();
        EGL14.eglSwapBuffers(eglCore.getDisplay(), eglSurface);
        EglCore.checkEglError();
        // Reset after the swap so later users of the shared context start with blending off.
        GLES20.glDisable(GLES20.GL_BLEND);
        eglCore.releaseCurrent();
    }

    @Override
    protected void release() {
        // The filter is released before the EGL surface is destroyed.
        filter.release();
        EGL14.eglDestroySurface(EglCore.getInstance().getDisplay(), eglSurface);
        EglCore.checkEglError();
    }

    /**
     * The EglCore singleton builds the instance, since the constructor is package-private.
     */
    public static FxaaWindowSurface create(Object surface) {
        return EglCore.getInstance().createWindowSurface(surface);
    }

    public Object getSurface() {
        return surface;
    }
}
