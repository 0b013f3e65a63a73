package melrelor.egl;

import android.opengl.EGLSurface;

/**
 * A window surface over a Surface, SurfaceTexture or SurfaceHolder; flip says whether frames are
 * drawn upside down onto it.
 */
public class WindowEglSurface extends EglSurface {

    private final Object target;
    private final boolean flip;

    public WindowEglSurface(EglContext context, Object target, boolean flip) {
        super(context);
        this.target = target;
        this.flip = flip;
    }

    public Object getTarget() {
        return target;
    }

    public boolean isFlip() {
        return flip;
    }

    @Override
    protected EGLSurface createSurface(EglCore core) {
        return core.createWindowSurface(target);
    }
}
