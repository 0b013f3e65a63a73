/*
 * Describes where a material container sits and how it may be edited. It holds the position, the
 * crop ratio, and the flags for moving, scaling and cropping. All three flags default to false.
 */
package com.jalnelix.android.lib.media.materialbox.model;

import java.io.Serializable;

/**
 * <p>
 * 素材容器位置信息
 */
public class ImageLayoutInfo implements Serializable {
    private static final long serialVersionUID = 3180427356258948239L;

    // 位置信息
    private PositionF position;
    // 裁切比例
    private float cropRatio;
    private boolean movable;
    private boolean scaleable;
    private boolean needCrop;

    public PositionF getPosition() {
        return position;
    }

    public void setPosition(PositionF position) {
        this.position = position;
    }

    public float getCropRatio() {
        return cropRatio;
    }

    public void setCropRatio(float cropRatio) {
        this.cropRatio = cropRatio;
    }

    public boolean isMovable() {
        return movable;
    }

    /**
     * The parameter is named editable, but it sets the movable flag.
     */
    public void setMovable(boolean editable) {
        this.movable = editable;
    }

    public boolean isScaleable() {
        return scaleable;
    }

    public void setScaleable(boolean scaleable) {
        this.scaleable = scaleable;
    }

    public boolean isNeedCrop() {
        return needCrop;
    }

    public void setNeedCrop(boolean needCrop) {
        this.needCrop = needCrop;
    }
}
