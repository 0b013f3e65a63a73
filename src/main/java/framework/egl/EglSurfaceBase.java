/*
 * Wraps one EGL surface on a shared EglCore and leaves subclasses to choose window or pbuffer
 * creation through createSurface. init creates the surface once, beginDraw makes it current and
 * drives the RenderCallback, and release undoes all of this so init can run again. The ready flag
 * makes init idempotent. The started flag makes onStart run once before the first onDraw, and
 * makes onStop run only if onStart did.
 */
package framework.egl;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.util.Log;

import framework.util2.Logger2;

public abstract class EglSurfaceBase implements EglSurfaceApi {
    protected static final String TAG = "MediaKitLOG";
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;
    private int width = 0;
    private int height = 0;
    protected RenderCallback renderer;
    private EglCore eglCore;
    /**
     * True after createSurface succeeds; only release clears it.
     */
    private boolean ready;
    /**
     * Whether renderer.onStart has been called during the current surface lifetime.
     */
    private boolean started;

    public EglSurfaceBase() {
        this.ready = false;
    }

    @Override
    public void setEglCore(EglCore eglCore) {
        this.eglCore = eglCore;
    }

    @Override
    public boolean init() {
        // Repeated init calls return true without creating a second surface, which would throw in
        // createWindowSurface or createPbufferSurface.
        if (ready) {
            return true;
        }
        if (eglCore == null) {
            Logger2.logMessage("init surface must be set eglCore");
            return false;
        }
        ready = createSurface();
        return ready;
    }

    protected boolean createWindowSurface(Object surface) {
        // A second creation without a release throws instead of replacing the existing surface.
        if (this.surface != null && this.surface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        this.surface = eglCore.createWindowSurface(surface);
        return this.surface != null && this.surface != EGL14.EGL_NO_SURFACE;
    }

    protected boolean createPbufferSurface(int width, int height) {
        if (this.surface != null && this.surface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        this.surface = eglCore.createPbufferSurface(width, height);
        // Storing the size lets getWidth and getHeight answer without asking EGL; window surfaces
        // leave both at 0.
        this.width = width;
        this.height = height;
        return this.surface != null;
    }

    protected abstract boolean createSurface();

    @Override
    public int getWidth() {
        if (eglCore != null && surface != null && surface != EGL14.EGL_NO_SURFACE) {
            // A stored size of 0, as for window surfaces, falls back to querying EGL on every
            // call.
            if (width <= 0) {
                return eglCore.querySurface(surface, EGL14.EGL_WIDTH);
            } else {
                return width;
            }
        } else {
            return 0;
        }
    }

    @Override
    public int getHeight() {
        if (eglCore != null && surface != null && surface != EGL14.EGL_NO_SURFACE) {
            if (height <= 0) {
                return eglCore.querySurface(surface, EGL14.EGL_HEIGHT);
            } else {
                return height;
            }
        } else {
            return 0;
        }
    }

    @Override
    public boolean makeCurrent() {
        if (eglCore != null && surface != null) {
            return eglCore.makeCurrent(surface);
        }
        return false;
    }

    @Override
    public void releaseCurrent() {
        if (eglCore == null) return;
        eglCore.releaseCurrent();
    }

    @Override
    public void copyFrom(EglSurfaceBase base) {
        if (eglCore != null && surface != null) {
            // This surface is passed as from, and base's surface as to.
            eglCore.copySurface(surface, base.surface);
        }
    }

    @Override
    public boolean swapBuffers2() {
        if (eglCore != null && surface != null) {
            boolean result = eglCore.swapBuffers(surface);
            if (!result) {
                Log.d(TAG, "WARNING: swapBuffers() failed");
            }
            return result;
        }
        return false;
    }

    @Override
    public void setPresentationTime(long nsecs) {
        if (eglCore != null && surface != null) {
            eglCore.setPresentationTime(surface, nsecs);
        }
    }

    @Override
    public EglCore getEglCore() {
        return eglCore;
    }

    @Override
    public void setRenderer(RenderCallback renderer) {
        this.renderer = renderer;
    }

    protected boolean beginDraw() {
        // Nothing is drawn without a created surface, a renderer and a successful makeCurrent;
        // each failure returns false so the caller skips the swap.
        if (eglCore == null || surface == null || surface == EGL14.EGL_NO_SURFACE) {
            Logger2.logMessage("EGLSurface not init, can not render");
            return false;
        }
        if (renderer == null) {
            return false;
        }
        if (!makeCurrent()) {
            return false;
        }
        // onStart runs once per surface lifetime, on the first successful draw, with the context
        // already current.
        if (!started) {
            renderer.onStart();
            started = true;
        }
        renderer.onDraw();
        return true;
    }

    @Override
    public boolean renderAndSwap() {
        if (beginDraw()) {
            // The swap result is dropped; true only means the renderer drew.
            swapBuffers2();
            return true;
        }
        return false;
    }

    protected void onRelease() {
    }

    @Override
    public final void release() {
        // The surface is made current first so that onRelease and renderer.onStop run with this
        // surface's context current.
        makeCurrent();
        onRelease();
        if (renderer != null && started) {
            renderer.onStop();
        }
        releaseCurrent();
        if (eglCore != null) {
            eglCore.releaseSurface(surface);
        }
        // Resetting to EGL_NO_SURFACE and clearing the flags lets init create a new surface later
        // and makes onStart run again.
        surface = EGL14.EGL_NO_SURFACE;
        width = height = 0;
        ready = false;
        started = false;
    }
}
