/*
 * Serializable shadow settings: x/y offset, color, blur radius and a path value. Reading the color
 * normalizes it, and reading the radius never returns 0.
 */
package com.jalnelix.android.lib.media.materialbox.model;

import java.io.Serializable;

import melrelor.util4.TemplateUtils;

public class BubbleShadow implements Serializable {

    private static final long serialVersionUID = -7014432420340515475L;

    private int shadowDx;
    private int shadowDy;
    private String shadowColor;
    private float shadowRadius;
    private int shadowPath;

    public int getShadowDx() {
        return shadowDx;
    }

    public void setShadowDx(int shadowDx) {
        this.shadowDx = shadowDx;
    }

    public int getShadowDy() {
        return shadowDy;
    }

    public void setShadowDy(int shadowDy) {
        this.shadowDy = shadowDy;
    }

    /**
     * The stored string is kept raw. TemplateUtils.normalizeColor is applied on every read.
     */
    public String getShadowColor() {
        return TemplateUtils.normalizeColor(shadowColor);
    }

    public void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
    }

    /**
     * A zero radius is replaced by 0.1f and written back, so the field itself holds 0.1f after the
     * first read. Negative values pass through unchanged.
     */
    public float getShadowRadius() {
        if (shadowRadius == 0.0f) {
            shadowRadius = 0.1f;
        }
        return shadowRadius;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public int getShadowPath() {
        return shadowPath;
    }

    public void setShadowPath(int shadowPath) {
        this.shadowPath = shadowPath;
    }
}
