package com.jalnelix.android.lib.media.ugckit.view.bubble;

/**
 * Placement of one text bubble on the video timeline, in milliseconds of the source.
 */
public class TCBubbleViewInfo {

    private long startTime;
    private long endTime;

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

    /**
     * The bubble's look and text, and where it sat on the edit canvas: centre, rotation, scale
     * and the canvas rect it was placed in.
     */
    private TCBubbleViewParams viewParams;
    private float viewCenterX;
    private float viewCenterY;
    private float rotation;
    private float scale = 1f;
    private android.graphics.Rect editRect;

    public TCBubbleViewParams getViewParams() {
        return viewParams;
    }

    public void setViewParams(TCBubbleViewParams viewParams) {
        this.viewParams = viewParams;
    }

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

    public android.graphics.Rect getEditRect() {
        return editRect;
    }

    public void setEditRect(android.graphics.Rect editRect) {
        this.editRect = editRect;
    }
}
