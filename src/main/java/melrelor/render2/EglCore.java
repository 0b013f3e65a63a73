/*
 * Declares the EGL operations the surfaces in this package use: creating window and pbuffer
 * surfaces, making them current, swapping and timestamping buffers, querying sizes, and releasing.
 */
package melrelor.render2;

import android.opengl.EGLContext;
import android.opengl.EGLSurface;

public interface EglCore {

    EGLSurface createWindowSurface(Object surface);

    EGLSurface createPbufferSurface(int width, int height);

    int getVersion();

    int querySurface(EGLSurface surface, int flag);

    void makeCurrent(EGLSurface drawSurface, EGLSurface readSurface);

    void releaseCurrent();

    boolean swapBuffers(EGLSurface surface);

    boolean isCurrent(EGLSurface surface);

    void setPresentationTime(EGLSurface surface, long nsecs);

    void destroySurface(EGLSurface surface);

    EGLContext getContext();

    boolean isReleased();

    void release();
}
