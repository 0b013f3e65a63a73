/*
 * Contract for one EGL surface: attach an EglCore, prepare the surface, make it current or share
 * it, draw through a RenderLifecycle listener, swap, and release.
 */
package melrelor.render2;

public interface EglSurfaceOps {

    boolean prepare();

    void setEglCore(EglCore core);

    int getWidth();

    int getHeight();

    void setPresentationTime(long nsecs);

    void shareSurface(EglSurfaceBase target);

    boolean isCurrent();


    void makeNothingCurrent();

    EglCore getEglCore();

    void setListener(RenderLifecycle listener);

    boolean draw();

    void release();

    boolean swapBuffers2();

}
