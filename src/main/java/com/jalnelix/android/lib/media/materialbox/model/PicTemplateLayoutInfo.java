/*
 * Transform data for one layered template item: layer, angle, position and a movable flag. The
 * position is created on first access by getPosition.
 */
package com.jalnelix.android.lib.media.materialbox.model;

import java.io.Serializable;

/**
 * <p>
 * 素材位置相关的变换信息
 */
public class PicTemplateLayoutInfo implements Serializable {
    private static final long serialVersionUID = -1148728080903915143L;
    // 图层
    private int layer;
    // 变换角度
    private int angle = 0;
    // 位置
    private PositionF position;
    // 可移动
    private boolean movable = true;

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public PositionF getPosition() {
        // A missing position is replaced by a default PositionF that is stored, so later calls
        // return the same object.
        if (position == null) {
            position = new PositionF();
        }
        return position;
    }

    public void setPosition(PositionF position) {
        this.position = position;
    }

    public boolean isMovable() {
        return movable;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    @Override
    public String toString() {
        // Reads the field directly rather than through getPosition, so an unset position prints as
        // null.
        return "PicTemplateLayoutInfo{" +
                "layer=" + layer +
                ", angle=" + angle +
                ", position=" + position +
                ", movable=" + movable +
                '}';
    }
}
