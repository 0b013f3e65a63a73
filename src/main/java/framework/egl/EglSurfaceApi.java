/*
 * Lists the per-surface operations that EglSurfaceBase implements. setEglCore must come before
 * init, which creates the EGL surface that the other calls act on.
 */
package framework.egl;

public interface EglSurfaceApi {
    void setEglCore(EglCore eglCore);

    boolean init();

    int getWidth();

    int getHeight();

    boolean makeCurrent();

    void releaseCurrent();

    boolean renderAndSwap();

    void copyFrom(EglSurfaceBase eglBase);

    boolean swapBuffers2();

    void setPresentationTime(long nsecs);

    void setRenderer(RenderCallback renderer);

    EglCore getEglCore();

    void release();
}
