package melrelor.egl;

import android.opengl.EGLSurface;

/**
 * A pixel buffer surface of the given size, for rendering without a view.
 */
public class OffscreenEglSurface extends EglSurface {

    private final int width;
    private final int height;

    public OffscreenEglSurface(EglContext context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    protected EGLSurface createSurface(EglCore core) {
        return core.createOffscreenSurface(width, height);
    }
}
