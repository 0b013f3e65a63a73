package melrelor.egl;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * A drawing surface of the GPU image pipeline on its own GL context; init makes it current on the
 * calling thread.
 */
public abstract class EglSurface {

    private final EglContext context;
    protected EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    protected EglSurface(EglContext context) {
        this.context = context;
    }

    public EglContext getContext() {
        return context;
    }

    protected abstract EGLSurface createSurface(EglCore core);

    public void init() {
        EglCore core = context.getCore();
        if (eglSurface == EGL14.EGL_NO_SURFACE) {
            eglSurface = createSurface(core);
        }
        core.makeCurrent(eglSurface);
    }

    public void setPresentationTime(long nsecs) {
        context.getCore().setPresentationTime(eglSurface, nsecs);
    }

    public boolean swapBuffers() {
        return context.getCore().swapBuffers(eglSurface);
    }

    public void release() {
        EglCore core = context.getCore();
        if (core != null && eglSurface != EGL14.EGL_NO_SURFACE) {
            core.makeNothingCurrent();
            core.releaseSurface(eglSurface);
        }
        eglSurface = EGL14.EGL_NO_SURFACE;
    }
}
