package com.fenvolin.compat;

/**
 * Lets callers check whether an object's lifecycle has already ended.
 */
public interface Destroyable {
    /**
     * @return Whether this object has been destroyed.
     */
    boolean isDestroyed();
}
