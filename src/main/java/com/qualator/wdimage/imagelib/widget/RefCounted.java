/*
 * Holds a value with a reference count that starts at one. retain adds a holder and release
 * removes one. When the count reaches zero, disposeValue runs and the object is closed: get then
 * returns null, and retain and release return early.
 */
package com.qualator.wdimage.imagelib.widget;

public abstract class RefCounted<T> {
    /**
     * Subclasses free the value here; release calls this while holding the object's lock.
     */
    protected abstract void disposeValue(T value);

    T value;
    int refCount;

    public RefCounted(T value) {
        this.value = value;
        this.refCount = 1;
    }

    public synchronized T get() {
        if (isClosed()) {
            return null;
        }
        return value;
    }

    @Deprecated
    public synchronized void acquire() {
        retain();
    }

    public synchronized void retain() {
        if (refCount == 0) {
            return;
        }
        ++refCount;
    }

    public synchronized void release() {
        if (refCount == 0) {
            return;
        }

        if (--refCount == 0) {
            disposeValue(value);
        }
    }

    public boolean isClosed() {
        return refCount == 0;
    }
}
