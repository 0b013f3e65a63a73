/*
 * Adapts GLSurfaceView to RenderView. It asks for a GLES 3 context that is kept across pause, and
 * turns Renderer callbacks into FrameRenderer calls on the GL thread. While no EGL context exists
 * it buffers queueEvent tasks, then replays them right after onSurfaceCreated. Layout size, window
 * visibility and touches go to the SurfaceCallBack; visibility also resumes and pauses the GL
 * thread, and onMeasure can fit the view to a fixed aspect ratio. setFrameRenderer may run only
 * once, because GLSurfaceView accepts setRenderer only once.
 */
package com.jalnelix.android.wdb.ar.sence;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class GLRendererView extends GLSurfaceView implements RenderView {
    private int eglClientVersion;
    private boolean visible;
    private SurfaceCallBack surfaceCallBack;
    private android.opengl.EGLContext eglContext;
    private FrameRenderer frameRenderer;
    private float aspectRatio;
    /**
     * Guards eglContext, pendingEvents and the create and destroy notifications, so a task cannot
     * slip between the null check in queueEvent and the replay in onSurfaceCreated.
     */
    private Object lock = new Object();
    private Queue<Runnable> pendingEvents = new LinkedList<>();

    public GLRendererView(Context context) {
        super(context);
        setupEgl();
    }

    public GLRendererView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupEgl();
    }

    private void setupEgl() {
        setEGLContextClientVersion(3);
        // When the context survives a pause, onSurfaceCreated sees the same context and returns
        // early, so the frame renderer is not rebuilt.
        setPreserveEGLContextOnPause(true);
    }

    @Override
    public void setEGLContextClientVersion(int version) {
        super.setEGLContextClientVersion(version);
        // Recorded because contextFactory builds its own attribute list and needs the version.
        this.eglClientVersion = version;
    }

    private EGLContextFactory contextFactory = new EGLContextFactory() {
        private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        private int contextClientVersion = EGL_CONTEXT_CLIENT_VERSION;

        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
            // check for valid client version
            if (eglClientVersion == 0) {
                return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
                    null);
            }
            // The list is key, then value, then the EGL_NONE terminator that EGL requires.
            int[] attributeList = {
                contextClientVersion, eglClientVersion,
                EGL10.EGL_NONE
            };

            return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
                eglClientVersion != 0 ? attributeList : null);
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            // A failed destroy is only logged; the context is still treated as gone below.
            if (!egl.eglDestroyContext(display, context)) {
                Log.e("GLRendererView", "display:" + display + " context: " + context);
            }
            synchronized (lock) {
                // From here on, queueEvent buffers tasks again until a new context is created.
                eglContext = null;
                if (frameRenderer != null) {
                    frameRenderer.onSurfaceDestroyed();
                }
            }
        }
    };

    private Renderer renderer = new Renderer() {
        private int viewWidth;
        private int viewHeight;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            synchronized (lock) {
                android.opengl.EGLContext context = EGL14.eglGetCurrentContext();
                // The same context as before means its GL objects still exist, so the
                // FrameRenderer is not notified again.
                if (eglContext == context) {
                    return;
                }
                eglContext = context;
                if (frameRenderer != null) {
                    frameRenderer.onSurfaceCreated();
                }
                // Buffered tasks run on the GL thread in queue order after onSurfaceCreated; the
                // lock makes new queueEvent calls wait, so they cannot overtake them.
                while (!pendingEvents.isEmpty()) {
                    pendingEvents.poll().run();
                }
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // Cached because GLSurfaceView's onDrawFrame supplies no size.
            viewWidth = width;
            viewHeight = height;
            if (frameRenderer != null) {
                frameRenderer.onSurfaceChanged(width, height);
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            if (frameRenderer != null) {
                frameRenderer.onDrawFrame(viewWidth, viewHeight);
            }
        }
    };

    @Override
    public void setFrameRenderer(FrameRenderer frameRenderer) {
        // The factory must be set before setRenderer, which also starts the GL thread.
        setEGLContextFactory(contextFactory);
        setRenderer(renderer);
        this.frameRenderer = frameRenderer;
    }

    @Override
    public void queueEvent(Runnable runnable) {
        synchronized (lock) {
            // No context yet, so the task is kept for onSurfaceCreated.
            if (eglContext == null) {
                pendingEvents.offer(runnable);
            } else {
                super.queueEvent(runnable);
            }
        }
    }

    @Override
    public void setSurfaceCallBack(SurfaceCallBack callBack) {
        this.surfaceCallBack = callBack;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The size is reported only when the layout bounds actually changed.
        if (changed) {
            if (surfaceCallBack!=null){
                surfaceCallBack.onSizeChanged(getWidth(), getHeight());
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        boolean visible = visibility == VISIBLE;
        // visible starts false, so the first VISIBLE report is handled and repeats are ignored.
        if (visible == this.visible) {
            return;
        }

        this.visible = visible;

        // onResume and onPause need the GL thread, which exists only after setFrameRenderer has
        // called setRenderer; the frameRenderer check stands for that.
        if (visible && frameRenderer != null){
            onResume();
        }

        // Called after resuming and before pausing, so work the callback queues on hide still
        // reaches a running GL thread.
        if (surfaceCallBack!=null){
            surfaceCallBack.onVisibilityChanged(this.visible);
        }

        if(!visible && frameRenderer != null){
            onPause();
        }


    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(surfaceCallBack == null){
            // Without a callback the touch is not consumed and falls through to the views below.
            return false;
        }else {
            return surfaceCallBack.onTouchEvent(ev);
        }
    }

    public void setViewAspectRatio(float ratio) {
        this.aspectRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio <= 0.0f) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width, height;
        float ratio = getMeasuredWidth() * 1.0f / getMeasuredHeight();
        // Example: measured 1080x1920 with aspectRatio 0.75 gives ratio 0.5625, so width stays
        // 1080 and height becomes 1440; 1920x1080 gives 1.78, so height stays 1080 and width
        // becomes 810.
        if (ratio > aspectRatio) {
            height = getMeasuredHeight();
            width = (int) (height * aspectRatio);
        } else {
            width = getMeasuredWidth();
            height = (int) (width / aspectRatio);
        }

        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
