package com.jalnelix.android.lib.media.materialbox.model.theme;

import java.io.Serializable;

/**
 * Direction of an effect along the x, y and z axes.
 */
public class OrientationBean implements Serializable {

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
}
