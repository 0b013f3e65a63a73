/*
 * Stores one value with the wall-clock time of its last set; getValue returns null once more than
 * lifetimeMillis has passed, and also before the first set, since timestamp starts at 0.
 */
package com.qualator.wdimage.imagelib.util;

/**
 * 过期的值，不被读取
 */
public class ExpiringValue<T> {

    private final long lifetimeMillis;
    private T value;
    private long timestamp;

    public ExpiringValue(long lifetimeMillis) {
        this.lifetimeMillis = lifetimeMillis;
    }

    public void setValue(T value) {
        this.value = value;
        timestamp = System.currentTimeMillis();
    }

    public T getValue() {
        if (System.currentTimeMillis() - timestamp > lifetimeMillis) {
            return null;
        }

        return value;
    }

}
