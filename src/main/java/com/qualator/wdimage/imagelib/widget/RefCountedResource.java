package com.qualator.wdimage.imagelib.widget;

/**
 * A base class for resources for which we track acquisition and release.
 */
public abstract class RefCountedResource<T> {

    T resource;

    int refCount;

    public RefCountedResource(T resource) {
        super();

        this.resource = resource;
        // The creator holds the first reference, so no acquire() is needed for it.
        this.refCount = 1;
    }

    public synchronized T getResource() {
        if (isClosed()) {
            // After release the resource is no longer returned, even though the field still refers
            // to it.
            return null;
        }
        return resource;
    }

    /**
     * A wrapper of acquire() which is easy to keep legacy code.
     *
     * @see #acquire()
     */
    @Deprecated
    public synchronized void acquireLegacy() {
        acquire();
    }

    /**
     * Increases the reference count for this resource by one. It is the responsibility of code
     * which obtains a reference to a resource to acquire() it and the responsibility of code which
     * finishes with a resource to release() it. Acquiring a resource which has already been
     * released has no effect.
     *
     * @see #release()
     * @see #isClosed()
     */
    public synchronized void acquire() {
        // Once the count reaches zero it stays there, so a released resource cannot be revived.
        if (refCount != 0) {
            refCount++;
        }
    }

    /**
     * Decreases the reference count for this resource by one, and calls onReleased() once this resource has been released.
     * Releasing a resource which has already been released has no effect.
     * You need override onReleased() method and clean or recycle the essential data in this method.
     *
     * @see #acquire()
     * @see #isClosed()
     * @see #onReleased(Object)
     */
    public synchronized void release() {
        if (refCount != 0) {
            refCount--;
            // onReleased runs once, on the step from one to zero, while the monitor is still held.
            if (refCount == 0) {
                onReleased(resource);
            }
        }
    }

    /**
     * If there is no reference persisted, the resource is released.
     *
     * @return true if this resource has been released; false otherwise.
     */
    public boolean isClosed() {
        return refCount == 0;
    }

    /**
     * Invoked when no reference is persisted, the resource is released.
     * You need to override this method to release the inner resource.
     *
     * @param resource the designed resource
     */
    protected abstract void onReleased(T resource);

}
