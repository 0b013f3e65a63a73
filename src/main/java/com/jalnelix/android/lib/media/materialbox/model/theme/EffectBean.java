/*
 * Describes an effect as an orientation object plus a float intensity. Serializing an instance
 * with a non-null orientation needs OrientationBean to be Serializable as well.
 */
package com.jalnelix.android.lib.media.materialbox.model.theme;

import java.io.Serializable;

/**
 * 特效
 *
 */
public class EffectBean implements Serializable {

    private OrientationBean orientation;
    /**
     * Primitive, so it reads 0 until set, the same as an explicit zero.
     */
    private float intensity;

    public OrientationBean getOrientation() {
        return orientation;
    }

    public void setOrientation(OrientationBean orientation) {
        this.orientation = orientation;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
