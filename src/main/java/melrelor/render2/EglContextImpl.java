package melrelor.render2;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * EglCore over an own GLES 2 context: the EGL work of melrelor.egl.EglCore under the surface
 * renderers' names.
 */
public class EglContextImpl extends melrelor.egl.EglCore implements EglCore {

    private static final int GLES_VERSION = 2;

    public EglContextImpl() {
        super(null, 0);
    }

    private static EGLDisplay display() {
        return EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
    }

    @Override
    public EGLSurface createPbufferSurface(int width, int height) {
        return createOffscreenSurface(width, height);
    }

    @Override
    public int getVersion() {
        return GLES_VERSION;
    }

    @Override
    public int querySurface(EGLSurface surface, int flag) {
        int[] value = new int[1];
        EGL14.eglQuerySurface(display(), surface, flag, value, 0);
        return value[0];
    }

    @Override
    public void makeCurrent(EGLSurface drawSurface, EGLSurface readSurface) {
        if (!EGL14.eglMakeCurrent(display(), drawSurface, readSurface, getEglContext())) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    @Override
    public void releaseCurrent() {
        makeNothingCurrent();
    }

    @Override
    public boolean isCurrent(EGLSurface surface) {
        return getEglContext().equals(EGL14.eglGetCurrentContext())
                && surface.equals(EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW));
    }

    @Override
    public void destroySurface(EGLSurface surface) {
        releaseSurface(surface);
    }

    @Override
    public EGLContext getContext() {
        return getEglContext();
    }

    @Override
    public boolean isReleased() {
        return EGL14.EGL_NO_CONTEXT.equals(getEglContext());
    }
}
