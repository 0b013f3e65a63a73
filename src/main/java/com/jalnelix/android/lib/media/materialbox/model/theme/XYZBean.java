package com.jalnelix.android.lib.media.materialbox.model.theme;

import java.io.Serializable;

/**
 * A value along the x, y and z axes; a null axis is not set.
 */
public class XYZBean implements Serializable {

    private Float x;
    private Float y;
    private Float z;

    public Float getX() {
        return x;
    }

    public void setX(Float x) {
        this.x = x;
    }

    public Float getY() {
        return y;
    }

    public void setY(Float y) {
        this.y = y;
    }

    public Float getZ() {
        return z;
    }

    public void setZ(Float z) {
        this.z = z;
    }
}
