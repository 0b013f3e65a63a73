package framework.egl;

public class PbufferSurface extends EglSurfaceBase {
    /**
     * Defaults to 1x1. The size is read only when init creates the surface.
     */
    private int width2 = 1;
    private int height2 = 1;

    public void setWidth(int width) {
        this.width2 = width;
    }

    public void setHeight(int height) {
        this.height2 = height;
    }

    @Override
    protected boolean createSurface() {
        return createPbufferSurface(width2, height2);
    }
}
