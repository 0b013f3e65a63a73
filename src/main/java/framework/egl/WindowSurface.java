/*
 * Surface variant backed by a native window object, which must be passed through setSurface before
 * init.
 */
package framework.egl;

public class WindowSurface extends EglSurfaceBase {

    private Object nativeWindow;

    public void setSurface(Object surface) {
        this.nativeWindow = surface;
    }

    public boolean renderAtTime(long timeNsec) {
        if (beginDraw()) {
            // The argument is multiplied by 1000 before use, so 33333 becomes 33333000 ns.
            setPresentationTime(timeNsec * 1000);
            swapBuffers2();
            return true;
        }
        return false;
    }

    @Override
    protected boolean createSurface() {
        return createWindowSurface(nativeWindow);
    }
}
