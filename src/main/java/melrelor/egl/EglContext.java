package melrelor.egl;

import android.opengl.EGL14;
import android.opengl.EGLContext;

/**
 * A GL context of the GPU image pipeline; contexts made from another one share its textures.
 */
public class EglContext {

    private EglCore core;

    /**
     * A root context that shares with none.
     */
    public EglContext() {
        this(null, 0);
    }

    /**
     * flags: EglCore.FLAG_RECORDABLE when its surfaces may feed an encoder.
     */
    public EglContext(EglContext shared, int flags) {
        EGLContext sharedContext = shared != null ? shared.getEglContext() : EGL14.EGL_NO_CONTEXT;
        core = new EglCore(sharedContext, flags);
    }

    public EglCore getCore() {
        return core;
    }

    public EGLContext getEglContext() {
        return core != null ? core.getEglContext() : EGL14.EGL_NO_CONTEXT;
    }

    public void release() {
        if (core != null) {
            core.release();
            core = null;
        }
    }
}
