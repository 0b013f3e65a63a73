package com.jalnelix.android.lib.media.materialbox.model;

import java.io.Serializable;

/**
 * One transform of a template layer (scale, rotation or translation) along x, y and z.
 */
public class TransformItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private float x;
    private float y;
    private float z;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getZ() {
        return z;
    }

    public void setZ(float z) {
        this.z = z;
    }

    @Override
    public String toString() {
        return "TransformItem{x=" + x + ", y=" + y + ", z=" + z + '}';
    }
}
