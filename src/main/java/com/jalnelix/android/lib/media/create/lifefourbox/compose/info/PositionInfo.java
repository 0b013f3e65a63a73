package com.jalnelix.android.lib.media.create.lifefourbox.compose.info;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Place of an element in the composed frame, as fractions (0 to 1) of its width and height.
 */
public class PositionInfo implements Serializable {

    @JSONField(name = "left")
    private float left;

    @JSONField(name = "top")
    private float top;

    @JSONField(name = "right")
    private float right;

    @JSONField(name = "bottom")
    private float bottom;

    public PositionInfo() {
    }

    public PositionInfo(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }
}
