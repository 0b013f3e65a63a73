/*
 * Describes one material window. It holds the transform layout, a corner radius and a crop ratio,
 * and both numbers default to 0. It is plain serializable data with getters and setters.
 */
package com.jalnelix.android.lib.media.materialbox.model;

import java.io.Serializable;

/**
 * <p>
 * 素材一个窗口的相关信息，包括变换矩阵，圆角半径，裁切比例等信息
 */
public class ImageWindowLayout implements Serializable {
    private static final long serialVersionUID = 4085231249829600702L;

    // 变换信息
    private PicTemplateLayoutInfo layoutInfo;
    // 圆角半径
    private float layoutCornerRadius = 0;
    // 素材裁切比例
    private float cropRatio = 0;

    public float getLayoutCornerRadius() {
        return layoutCornerRadius;
    }

    public void setLayoutCornerRadius(float layoutCornerRadius) {
        this.layoutCornerRadius = layoutCornerRadius;
    }

    public PicTemplateLayoutInfo getLayoutInfo() {
        return layoutInfo;
    }

    public void setLayoutInfo(PicTemplateLayoutInfo layoutInfo) {
        this.layoutInfo = layoutInfo;
    }

    public float getCropRatio() {
        return cropRatio;
    }

    public void setCropRatio(float cropRatio) {
        this.cropRatio = cropRatio;
    }
}
