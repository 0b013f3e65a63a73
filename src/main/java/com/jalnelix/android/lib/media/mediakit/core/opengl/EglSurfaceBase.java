package com.jalnelix.android.lib.media.mediakit.core.opengl;

/**
 * A GL object (texture, shader, program, window surface) that lives in one EglCore. It is
 * created lazily in the context current on the calling thread and freed by releaseSurface.
 */
public abstract class EglSurfaceBase {

    private EglCore eglCore;
    private boolean created;
    private boolean released;

    /** Makes the GL object; the owning context is current. */
    protected abstract void create();

    /** Frees the GL object; the owning context is current. */
    protected abstract void release();

    /** Creates the object in the context current on this thread, once. */
    public void prepareSurface() {
        if (released) {
            throw new IllegalStateException(getClass().getSimpleName() + " is released");
        }
        if (!created) {
            eglCore = EglCore.getInstance();
            create();
            created = true;
        }
    }

    /**
     * Whether the object can be used now: not released and a context is current. When the current
     * context is not the one the object was made in, it is handed over through attachContext.
     */
    protected boolean ensureContext() {
        if (released) {
            return false;
        }
        EglCore current = EglCore.current();
        if (current == null) {
            return false;
        }
        if (eglCore != null && eglCore != current) {
            attachContext(current);
        }
        return true;
    }

    /** The object moves to another context; subclasses rebuild what they hold there. */
    public void attachContext(EglCore eglCore) {
        this.eglCore = eglCore;
    }

    /** Binds the object's context to the calling thread. */
    public void makeCurrent() {
        if (eglCore == null) {
            eglCore = EglCore.getInstance();
        }
        eglCore.makeCurrent();
    }

    /**
     * Makes the object again in the context current on this thread; what it held in its former
     * context stays with that context.
     */
    protected void rebuild() {
        eglCore = EglCore.getInstance();
        create();
        created = true;
    }

    public boolean isCreated() {
        return created;
    }

    public boolean isReleased() {
        return released;
    }

    /** Frees the GL object (if it was made); the object can't be used afterwards. */
    public void releaseSurface() {
        if (released) {
            return;
        }
        if (created) {
            release();
        }
        created = false;
        released = true;
    }
}
