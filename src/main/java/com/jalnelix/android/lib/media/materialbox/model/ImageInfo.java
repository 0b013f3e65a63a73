/*
 * Serializable settings for one image in a picture template: crop ratio, flags for crop, scale,
 * rotate and move, filter and effect materials, transform, segment, and a placeholder image. The
 * placeholder path is resolved against downloadPath each time it is read, so downloadPath must be
 * set before the getter gives a usable path. PictureTemplateMaterial.updateMaterial sets
 * downloadPath from the owning material.
 */
package com.jalnelix.android.lib.media.materialbox.model;

import com.jalnelix.android.lib.media.materialbox.model.picturetemplate.PicTemplateSegment;

import java.io.Serializable;

import melrelor.util4.TemplateUtils;

/**
 * 单张图片效果
 */
public class ImageInfo implements Serializable {

    private static final long serialVersionUID = -117622485876087421L;

    /**
     * The defaults apply when the JSON omits these keys: ratio 1.0 with no crop, and scaling,
     * rotation and moving allowed.
     */
    private float cropRatio = 1.0f;
    private boolean needCrop = false;
    private boolean scaleable = true;
    private boolean rotatable = true;
    private boolean movable = true;

    private FilterMaterial filter;      // 滤镜

    private PicTemplateTransform transform;

    private PicTemplateSegment segment;

    private FilterMaterial fx;// 特效

    /**
     * This may be a relative path. The getter resolves it, and the stored value never changes.
     */
    private String placeholderPath;// 占位图的

    /**
     * This is the base directory for resolving placeholderPath. toString leaves it out.
     */
    private String downloadPath;// 素材下载地址

    public PicTemplateTransform getTransform() {
        return transform;
    }

    public void setTransform(PicTemplateTransform transform) {
        this.transform = transform;
    }

    public boolean isMovable() {
        return movable;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    public boolean isRotatable() {
        return rotatable;
    }

    public void setRotatable(boolean rotatable) {
        this.rotatable = rotatable;
    }

    public FilterMaterial getFilter() {
        return filter;
    }

    public void setFilter(FilterMaterial filter) {
        this.filter = filter;
    }

    public float getCropRatio() {
        return cropRatio;
    }

    public void setCropRatio(float cropRatio) {
        this.cropRatio = cropRatio;
    }

    public boolean isNeedCrop() {
        return needCrop;
    }

    public void setNeedCrop(boolean needCrop) {
        this.needCrop = needCrop;
    }

    public boolean isScaleable() {
        return scaleable;
    }

    public void setScaleable(boolean scaleable) {
        this.scaleable = scaleable;
    }

    public PicTemplateSegment getSegment() {
        return segment;
    }

    public void setSegment(PicTemplateSegment segment) {
        this.segment = segment;
    }

    public FilterMaterial getFx() {
        return fx;
    }

    public void setFx(FilterMaterial fx) {
        this.fx = fx;
    }

    /**
     * The result is computed on each call from the current downloadPath. A later change to
     * downloadPath therefore changes what this returns.
     */
    public String getPlaceholderPath() {
        return TemplateUtils.resolvePath(placeholderPath, downloadPath);
    }

    public void setPlaceholderPath(String placeholderPath) {
        this.placeholderPath = placeholderPath;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    @Override
    public String toString() {
        // This prints the raw placeholderPath, not the resolved one.
        return "ImageInfo{" +
                "cropRatio=" + cropRatio +
                ", needCrop=" + needCrop +
                ", scaleable=" + scaleable +
                ", filter=" + filter +
                ", rotatable=" + rotatable +
                ", movable=" + movable +
                ", transform=" + transform +
                ", segment=" + segment +
                ", fx=" + fx +
                ", placeholderPath=" + placeholderPath +
                '}';
    }
}
