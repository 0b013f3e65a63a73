package com.jalnelix.android.lib.media.materialbox.model;

import java.io.Serializable;

/**
 * Place of a layer in a picture template, as ratios of the canvas: x and y of its corner, w of
 * its width.
 */
public class PositionF implements Serializable {
    private static final long serialVersionUID = 1L;

    private float x;
    private float y;
    private float w;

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

    public float getW() {
        return w;
    }

    public void setW(float w) {
        this.w = w;
    }

    @Override
    public String toString() {
        return "PositionF{x=" + x + ", y=" + y + ", w=" + w + '}';
    }
}
