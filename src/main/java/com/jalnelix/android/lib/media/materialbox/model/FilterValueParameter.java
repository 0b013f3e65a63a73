package com.jalnelix.android.lib.media.materialbox.model;

import com.jalnelix.android.lib.media.mediakit.core.render.ValueParameter;

/**
 * One entry of a filter's parameters file: the shader parameter plus the name the panel shows
 * for it and the range its slider covers.
 */
public class FilterValueParameter extends ValueParameter {
    private String name;
    private float minValue;
    private float maxValue;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getMinValue() {
        return minValue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }
}
