/*
 * Wraps one EGLSurface on a shared EglCore and drives a RenderLifecycle listener on it. Call
 * setEglCore first, then prepare, which asks the subclass once to create the surface through
 * attachSurface or createSurface. The caller must make the surface current, for example with
 * shareSurface. Then on each draw, listener.prepare runs on the first ready call only,
 * listener.draw runs every time, and the buffers are swapped. release runs the listener's release,
 * destroys the surface and resets the flags, so prepare can create a new surface later.
 */
package melrelor.render2;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.util.Log;

import melrelor.image.MediaLog;

public abstract class EglSurfaceBase implements EglSurfaceOps {

    protected static final String TAG = "MediaKitLOG";
    private EglCore eglCore;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;
    /**
     * Makes prepare do nothing after a successful creation; release clears it.
     */
    private boolean initialized = false;

    protected RenderLifecycle listener;
    /**
     * Whether listener.prepare has run for this surface; it gates listener.release and is cleared
     * on release.
     */
    private boolean started;

    @Override
    public void setEglCore(EglCore eglCore) {
        this.eglCore = eglCore;
    }


    @Override
    public boolean prepare() {
        if (initialized) {
            return true;
        }
        if (eglCore == null) {
            MediaLog.warn("init surface must be set eglCore");
            return false;
        }
        // Only a true result is stored, so after a failed creation the next prepare tries again.
        return initialized = onCreateSurface();
    }

    /**
     * Creates an on-screen surface.
     */
    protected boolean attachSurface(Object surface) {
        // Creating twice throws; release resets the field to EGL_NO_SURFACE, which allows a new
        // creation.
        if (this.surface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        EGLSurface created = eglCore.createWindowSurface(surface);
        if (created == null || created == EGL14.EGL_NO_SURFACE) {
            return false;
        }
        this.surface = created;

        return true;
    }

    /**
     * Creates an off-screen surface.
     */
    protected boolean createSurface(int width, int height) {
        if (this.surface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        this.surface = eglCore.createPbufferSurface(width, height);
        // The requested size is recorded, so getWidth and getHeight do not need to query EGL for
        // pbuffers.
        surfaceWidth = width;
        surfaceHeight = height;

        return this.surface != null;
    }


    /**
     * Returns the surface's width, in pixels.
     */
    public int getWidth() {
        if (eglCore == null || surface == null) return 0;
        // A stored size is used when positive, which happens only for pbuffers. Window surfaces
        // keep 0 and are queried on each call, so a resized window reports its new width.
        return surfaceWidth > 0 ? surfaceWidth : eglCore.querySurface(surface, EGL14.EGL_WIDTH);
    }

    /**
     * Returns the surface's height, in pixels.
     */
    public int getHeight() {
        if (eglCore == null || surface == null) return 0;
        return surfaceHeight > 0 ? surfaceHeight : eglCore.querySurface(surface, EGL14.EGL_HEIGHT);
    }


    public boolean isCurrent() {
        if (eglCore == null || surface == null) return false;
        return eglCore.isCurrent(surface);
    }

    public void makeNothingCurrent() {
        if (eglCore == null) return;
        eglCore.releaseCurrent();
    }

    public void shareSurface(EglSurfaceBase target) {
        if (eglCore == null || surface == null) return;
        // This surface becomes the draw surface and the target's surface becomes the read surface;
        // passing this object itself makes it current for both.
        eglCore.makeCurrent(surface, target.surface);
    }

    public boolean swapBuffers2() {
        if (eglCore == null || surface == null) {
            return false;
        }
        boolean result = eglCore.swapBuffers(surface);
        if (!result) {
            Log.d(TAG, "WARNING: swapBuffers() failed");
        }
        return result;
    }

    /**
     * Sends the presentation time stamp to EGL.
     */
    public void setPresentationTime(long nsecs) {
        if (eglCore == null || surface == null) return;
        eglCore.setPresentationTime(surface, nsecs);
    }

    /**
     * Returns the EglCore object associated with this surface.
     */
    public EglCore getEglCore() {
        return eglCore;
    }

    @Override
    public void setListener(RenderLifecycle listener) {
        this.listener = listener;
    }

    /**
     * 检查 surface 状态，首次调用时通知 prepare，然后通知 draw
     */
    protected boolean renderReady() {
        // Each failed check returns false without calling the listener, so neither prepare nor
        // draw runs until the surface exists, a listener is set and the surface is current.
        if (eglCore == null || surface == null || surface == EGL14.EGL_NO_SURFACE) {
            MediaLog.warn("EGLSurface not init, can not render");
            return false;
        }
        if (listener == null) {
            return false;
        }
        if (!isCurrent()) {
            return false;
        }
        if (!started) {
            listener.prepare();
            started = true;
        }
        listener.draw();
        return true;
    }


    // -------------------------------------------------------------------------

    @Override
    public boolean draw() {
        if (renderReady()) {
            swapBuffers2();
            return true;
        }
        return false;
    }

    /**
     * Destroys the EGL surface held by this class and resets its state.
     */
    @Override
    public final void release() {
        // The order matters: the subclass hook runs first, then listener.release (only if prepare
        // had run). The context is released before the surface is destroyed, and every field
        // returns to its initial value.
        isCurrent();
        onRelease();
        if (listener != null && started) {
            listener.release();
        }
        makeNothingCurrent();
        if (eglCore != null) {
            eglCore.destroySurface(surface);
        }
        surface = EGL14.EGL_NO_SURFACE;
        surfaceHeight = 0;
        surfaceWidth = 0;
        initialized = false;
        started = false;
    }

    protected void onRelease() {

    }

    protected abstract boolean onCreateSurface();

}
