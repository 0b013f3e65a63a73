/*
 * Offscreen surface variant whose size defaults to 1 by 1; setWidth and setHeight only take effect
 * if called before init.
 */
package framework.egl;

public class PbufferSurface extends EglSurfaceBase {
    private int pbufferWidth = 1;
    private int pbufferHeight = 1;

    public void setWidth(int width) {
        this.pbufferWidth = width;
    }

    public void setHeight(int height) {
        this.pbufferHeight = height;
    }

    @Override
    protected boolean createSurface() {
        return createPbufferSurface(pbufferWidth, pbufferHeight);
    }
}
