package com.jalnelix.android.lib.media.image.gpuimage;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A TextureView that draws through a Renderer on its own EGL thread, as GLSurfaceView does:
 * every frame (render mode 1) or only on requestRender (render mode 0).
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        /** @return true when a frame was drawn and is to be shown */
        boolean onDrawFrame(GL10 gl);

        void onSurfaceDestroyed();
    }

    public static final int RENDERMODE_WHEN_DIRTY = 0;
    public static final int RENDERMODE_CONTINUOUSLY = 1;

    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private Renderer renderer;
    private int clientVersion = 2;
    private int[] configSpec = {8, 8, 8, 8, 16, 0};
    private int renderMode = RENDERMODE_CONTINUOUSLY;
    private RenderThread renderThread;

    public GLTextureView(Context context) {
        this(context, null);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setEGLContextClientVersion(int version) {
        clientVersion = version;
    }

    public void setEGLConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
        configSpec = new int[]{red, green, blue, alpha, depth, stencil};
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        requestRender();
    }

    public void requestRender() {
        RenderThread thread = renderThread;
        if (thread != null) {
            thread.post(null);
        }
    }

    /** Runs the task on the render thread before its next frame; dropped while no surface exists. */
    public void queueEvent(Runnable runnable) {
        RenderThread thread = renderThread;
        if (thread != null) {
            thread.post(runnable);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (renderer == null) {
            return;
        }
        renderThread = new RenderThread(surface, width, height);
        renderThread.start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (renderThread != null) {
            renderThread.resize(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (renderThread != null) {
            renderThread.finish();
            try {
                renderThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            renderThread = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private class RenderThread extends Thread {
        private final SurfaceTexture surfaceTexture;
        private final List<Runnable> events = new ArrayList<>();
        private int width;
        private int height;
        private boolean sizeChanged = true;
        private boolean requested = true;
        private boolean done;

        RenderThread(SurfaceTexture surfaceTexture, int width, int height) {
            super("GLTextureView");
            this.surfaceTexture = surfaceTexture;
            this.width = width;
            this.height = height;
        }

        synchronized void post(Runnable event) {
            if (event != null) {
                events.add(event);
            }
            requested = true;
            notifyAll();
        }

        synchronized void resize(int width, int height) {
            this.width = width;
            this.height = height;
            sizeChanged = true;
            requested = true;
            notifyAll();
        }

        synchronized void finish() {
            done = true;
            notifyAll();
        }

        @Override
        public void run() {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            egl.eglInitialize(display, new int[2]);
            int[] attribs = {EGL10.EGL_RED_SIZE, configSpec[0], EGL10.EGL_GREEN_SIZE, configSpec[1],
                    EGL10.EGL_BLUE_SIZE, configSpec[2], EGL10.EGL_ALPHA_SIZE, configSpec[3],
                    EGL10.EGL_DEPTH_SIZE, configSpec[4], EGL10.EGL_STENCIL_SIZE, configSpec[5],
                    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (!egl.eglChooseConfig(display, attribs, configs, 1, count) || count[0] == 0) {
                egl.eglTerminate(display);
                return;
            }
            EGLContext context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT,
                    new int[]{EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL10.EGL_NONE});
            EGLSurface surface = egl.eglCreateWindowSurface(display, configs[0], surfaceTexture, null);
            egl.eglMakeCurrent(display, surface, surface, context);
            GL10 gl = (GL10) context.getGL();
            renderer.onSurfaceCreated(gl, configs[0]);
            while (true) {
                List<Runnable> pending;
                int w, h;
                boolean resized;
                synchronized (this) {
                    while (!done && !requested && renderMode != RENDERMODE_CONTINUOUSLY) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            done = true;
                        }
                    }
                    if (done) {
                        break;
                    }
                    pending = new ArrayList<>(events);
                    events.clear();
                    requested = false;
                    resized = sizeChanged;
                    sizeChanged = false;
                    w = width;
                    h = height;
                }
                for (Runnable event : pending) {
                    event.run();
                }
                if (resized) {
                    renderer.onSurfaceChanged(gl, w, h);
                }
                if (renderer.onDrawFrame(gl)) {
                    egl.eglSwapBuffers(display, surface);
                }
            }
            renderer.onSurfaceDestroyed();
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(display, surface);
            egl.eglDestroyContext(display, context);
            egl.eglTerminate(display);
        }
    }
}
