package melrelor.render2;

/**
 * On-screen surface built from the object given to setSurface. Set that object before prepare.
 */
public class ObjectSurface extends EglSurfaceBase {

    private Object windowSurface;

    public void setSurface(Object surface) {
        this.windowSurface = surface;
    }


    @Override
    protected boolean onCreateSurface() {
        return attachSurface(windowSurface);
    }

    /**
     * Draws a frame; the presentation time is multiplied by 1000 before being sent to EGL.
     */
    public boolean drawFrame(long presentationTime) {
        if (renderReady()) {
            // Example: presentationTime 33333 is sent as 33333000 nsecs.
            setPresentationTime(presentationTime * 1000);
            swapBuffers2();
            return true;
        }
        return false;
    }
}
