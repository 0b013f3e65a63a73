package com.jalnelix.android.lib.media.materialbox.model.theme;

import java.io.Serializable;

/**
 * A shader material of a template (filter, effect, transition or animation): its shader files, size and strength.
 */
public class MaterialShaderBean implements Serializable {

    private long id;
    private String type;
    private String path;
    private String vshPath;
    private String fshPath;
    private int width;
    private int height;
    private int duration;
    private int mode;
    private int blendMode;
    private String category;
    private String color;
    private float blur;
    private float intensity;
    private float currentValue;
    private OrientationBean orientation;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getVshPath() {
        return vshPath;
    }

    public void setVshPath(String vshPath) {
        this.vshPath = vshPath;
    }

    public String getFshPath() {
        return fshPath;
    }

    public void setFshPath(String fshPath) {
        this.fshPath = fshPath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(int blendMode) {
        this.blendMode = blendMode;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public float getBlur() {
        return blur;
    }

    public void setBlur(float blur) {
        this.blur = blur;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public float getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(float currentValue) {
        this.currentValue = currentValue;
    }

    public OrientationBean getOrientation() {
        return orientation;
    }

    public void setOrientation(OrientationBean orientation) {
        this.orientation = orientation;
    }
}
