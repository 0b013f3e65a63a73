/*
 * Holds one snapshot of the gesture transform and keeps a static pool for reuse. obtain returns a
 * recycled instance or a new one, and recycle resets the fields to the identity values and returns
 * the instance to the pool. Both pool operations lock on the class, so instances can be passed
 * between threads.
 */
package com.jalnelix.android.wdb.ar.sence;

import java.util.LinkedList;
import java.util.Queue;

public class TransformState {
    float scale = 1f;
    float yaw;
    float translateX;
    float translateY;
    float pitch;
    private static final Queue<TransformState> pool = new LinkedList<>();

    public float getScale() {
        return scale;
    }

    public float getYaw() {
        return yaw;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public float getPitch() {
        return pitch;
    }

    public void recycle() {
        synchronized (TransformState.class) {
            pool.offer(this);
            scale = 1f;
            yaw = 0;
            translateX = 0;
            translateY = 0;
            pitch = 0;
        }
    }

    /**
     * Compares against the identity values that recycle sets and that a new instance starts with.
     */
    public boolean isChanged() {
        return scale != 1f || pitch != 0 || translateX != 0f || translateY != 0f || yaw != 0;
    }

    public static TransformState obtain() {
        synchronized (TransformState.class) {
            return pool.isEmpty() ? new TransformState() : pool.poll();
        }
    }
}
