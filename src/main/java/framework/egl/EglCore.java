/*
 * Declares the EGL operations that the surface classes and SurfaceTextureInput call: creating and
 * releasing surfaces, making a surface current, swapping buffers, setting timestamps and querying
 * surfaces.
 */
package framework.egl;

import android.opengl.EGLContext;
import android.opengl.EGLSurface;

public interface EglCore {
    void release();

    EGLSurface createWindowSurface(Object nativeWindow);

    /**
     * tạo 1 surface offscreen (pbuffer)
     */
    EGLSurface createPbufferSurface(int width, int height);

    EGLContext getContext();

    boolean makeCurrent(EGLSurface surface);

    void releaseCurrent();

    void releaseSurface(EGLSurface eglSurface);

    /**
     * set timestamp
     */
    void setPresentationTime(EGLSurface eglSurface, long nsecs);

    boolean isContextCurrent();

    boolean swapBuffers(EGLSurface surface);

    /**
     * EglSurfaceBase.copyFrom passes its own surface as from and the argument's surface as to.
     */
    void copySurface(EGLSurface from, EGLSurface to);

    int querySurface(EGLSurface eglSurface, int what);

    int getGlVersion();
}
