package com.jalnelix.android.lib.media.ugckit.view.bubble;

import android.graphics.Rect;

import com.jalnelix.android.lib.media.base.IBubbleInfo;
import com.jalnelix.android.lib.media.materialbox.datacompat.StickerElementLayer;

/**
 * Placement state of one text bubble: centre, scale, rotation, frame, text parameters, layer and
 * the time span it shows in. The frame is kept as four ints so that the whole stays Serializable.
 */
public class TCBubbleViewInfo implements IBubbleInfo {
    private static final long serialVersionUID = 1L;

    private float viewCenterX;
    private float viewCenterY;
    private float rotation;
    private float scale = 1f;
    private int[] editRect;
    private TCBubbleViewParams viewParams;
    private long startTime;
    private long endTime;
    private StickerElementLayer layerInfo;
    private boolean movable = true;
    private float width;
    private float height;

    public float getViewCenterX() {
        return viewCenterX;
    }

    public void setViewCenterX(float viewCenterX) {
        this.viewCenterX = viewCenterX;
    }

    public float getViewCenterY() {
        return viewCenterY;
    }

    public void setViewCenterY(float viewCenterY) {
        this.viewCenterY = viewCenterY;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /** A copy of the frame, or null when none was set. */
    public Rect getEditRect() {
        return editRect == null ? null : new Rect(editRect[0], editRect[1], editRect[2], editRect[3]);
    }

    public void setEditRect(Rect rect) {
        editRect = rect == null ? null : new int[]{rect.left, rect.top, rect.right, rect.bottom};
    }

    public TCBubbleViewParams getViewParams() {
        return viewParams;
    }

    public void setViewParams(TCBubbleViewParams viewParams) {
        this.viewParams = viewParams;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public StickerElementLayer getLayerInfo() {
        return layerInfo;
    }

    public void setLayerInfo(StickerElementLayer layerInfo) {
        this.layerInfo = layerInfo;
    }

    public boolean isMovable() {
        return movable;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
