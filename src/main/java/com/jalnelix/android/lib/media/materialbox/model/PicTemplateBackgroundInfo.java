package com.jalnelix.android.lib.media.materialbox.model;

import java.io.Serializable;

/**
 * Background of a picture template: a colour, an image file, or a drawable resource when both
 * are empty.
 */
public class PicTemplateBackgroundInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String color;
    private String path;
    private int resId;
    private boolean movable;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public boolean isMovable() {
        return movable;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    @Override
    public String toString() {
        return "PicTemplateBackgroundInfo{color='" + color + "', path='" + path + "', resId=" + resId
                + ", movable=" + movable + '}';
    }
}
