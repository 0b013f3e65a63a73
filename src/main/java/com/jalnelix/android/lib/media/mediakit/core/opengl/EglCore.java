package com.jalnelix.android.lib.media.mediakit.core.opengl;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.jalnelix.android.lib.client.core.ApplicationCompat;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One GLES 2 context with a 1x1 offscreen surface, and the GL objects kept for it (shaders by
 * source, caches by key). makeCurrent binds it to the calling thread, and getInstance gives the
 * one bound to the calling thread, so GL objects find their context without passing it around.
 */
public class EglCore {

    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    private static final ThreadLocal<EglCore> CURRENT = new ThreadLocal<>();

    private EGLDisplay display;
    private EGLContext context;
    private EGLConfig config;
    private EGLSurface offscreenSurface;
    private final Map<String, Object> values = new ConcurrentHashMap<>();
    private final Map<String, GlShader> shaders = new HashMap<>();

    /**
     * @param shared     a context whose textures this one may use, or null
     * @param recordable whether surfaces of this context feed a video encoder
     */
    public EglCore(EglCore shared, boolean recordable) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        int[] attribs = recordable ? new int[]{
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE
        } : new int[]{
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new RuntimeException("no RGBA8888 GLES2 EGL config");
        }
        config = configs[0];
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        context = EGL14.eglCreateContext(display, config, shared == null ? EGL14.EGL_NO_CONTEXT : shared.context, contextAttribs, 0);
        checkEglError();
        int[] surfaceAttribs = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
        offscreenSurface = EGL14.eglCreatePbufferSurface(display, config, surfaceAttribs, 0);
        checkEglError();
    }

    /** The core bound to the calling thread by makeCurrent. */
    public static EglCore getInstance() {
        EglCore core = CURRENT.get();
        if (core == null) {
            throw new IllegalStateException("no EglCore is current on this thread");
        }
        return core;
    }

    /** The core bound to the calling thread, or null. */
    static EglCore current() {
        return CURRENT.get();
    }

    /** Binds this context, with its offscreen surface, to the calling thread. */
    public void makeCurrent() {
        if (!EGL14.eglMakeCurrent(display, offscreenSurface, offscreenSurface, context)) {
            throw new RuntimeException("eglMakeCurrent failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        CURRENT.set(this);
    }

    /** Leaves the window surface drawn to last; the context stays bound, on its offscreen surface. */
    public void releaseCurrent() {
        makeCurrent();
    }

    public EGLDisplay getDisplay() {
        return display;
    }

    public EGLContext getContext() {
        return context;
    }

    public EGLConfig getConfig() {
        return config;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    /** A window surface of this context drawing into surface (a Surface or SurfaceTexture). */
    public FxaaWindowSurface createWindowSurface(Object surface) {
        FxaaWindowSurface windowSurface = new FxaaWindowSurface(surface);
        windowSurface.prepareSurface();
        return windowSurface;
    }

    /** The compiled shader of this GLSL source; each source is compiled once per context. */
    public GlShader loadResShader(String source) {
        if (source == null) {
            return null;
        }
        GlShader shader = shaders.get(source);
        if (shader == null || shader.isReleased()) {
            shader = new GlShader(source);
            shader.prepareSurface();
            shaders.put(source, shader);
        }
        return shader;
    }

    /** The shader whose source is the app asset at path, or null when it can't be read. */
    public GlShader loadAssetShader(String path) {
        Context appContext = ApplicationCompat.getApplicationContext();
        try (InputStream in = appContext.getAssets().open(path)) {
            return loadResShader(readText(in));
        } catch (IOException e) {
            return null;
        }
    }

    /** The source text of the app's raw resource resId, or null when it can't be read. */
    public static String readRawText(int resId) {
        Context appContext = ApplicationCompat.getApplicationContext();
        try (InputStream in = appContext.getResources().openRawResource(resId)) {
            return readText(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** The shader whose source is the file at path, or null when it can't be read. */
    public GlShader loadFileShader(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return loadResShader(readText(in));
        } catch (IOException e) {
            return null;
        }
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** Frees the shaders, the offscreen surface and the context; unbinds it from this thread. */
    public void release() {
        if (display == EGL14.EGL_NO_DISPLAY) {
            return;
        }
        if (CURRENT.get() == this) {
            for (GlShader shader : shaders.values()) {
                shader.releaseSurface();
            }
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            CURRENT.remove();
        }
        shaders.clear();
        values.clear();
        EGL14.eglDestroySurface(display, offscreenSurface);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglReleaseThread();
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        offscreenSurface = EGL14.EGL_NO_SURFACE;
    }

    /** Throws on a pending GL error. */
    public static void checkGlError() {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException("GL error 0x" + Integer.toHexString(error));
        }
    }

    /** Throws on a pending EGL error. */
    public static void checkEglError() {
        int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            throw new RuntimeException("EGL error 0x" + Integer.toHexString(error));
        }
    }
}
