/*
 * Off-screen pbuffer surface whose size defaults to 1x1. setWidth and setHeight take effect only
 * if they are called before prepare creates the surface.
 */
package melrelor.render2;

public class FixedSizeSurface extends EglSurfaceBase {


    private int width = 1;
    private int height = 1;


    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    protected boolean onCreateSurface() {
        return createSurface(width, height);
    }

}
