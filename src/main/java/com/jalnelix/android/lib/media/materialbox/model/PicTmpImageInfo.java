/*
 * Bundles the layout, window layout and image settings for one image slot of a picture template.
 * The create factory copies flags from an ImageLayoutInfo into a new ImageInfo and a new
 * PicTemplateLayoutInfo, wraps that layout in an ImageWindowLayout, and attaches the filter and
 * download path. toString serializes the object to JSON with fastjson.
 */
package com.jalnelix.android.lib.media.materialbox.model;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class PicTmpImageInfo implements Serializable {

    private static final long serialVersionUID = -1842619934931644399L;
    private PicTemplateLayoutInfo layoutInfo;
    private ImageWindowLayout windowLayout;
    private ImageInfo image;

    public PicTemplateLayoutInfo getLayoutInfo() {
        return layoutInfo;
    }

    public void setLayoutInfo(PicTemplateLayoutInfo layoutInfo) {
        this.layoutInfo = layoutInfo;
    }

    public ImageWindowLayout getWindowLayout() {
        return windowLayout;
    }

    public void setWindowLayout(ImageWindowLayout windowLayout) {
        this.windowLayout = windowLayout;
    }

    public ImageInfo getImage() {
        return image;
    }

    public void setImage(ImageInfo image) {
        this.image = image;
    }

    /**
     * image must be non-null because its getters are called directly; filter and downloadPath are
     * stored as given.
     */
    public static PicTmpImageInfo create(ImageLayoutInfo image, FilterMaterial filter, String downloadPath) {
        PicTmpImageInfo info = new PicTmpImageInfo();
        PicTemplateLayoutInfo layoutInfo = new PicTemplateLayoutInfo();
        layoutInfo.setPosition(image.getPosition());
        // The layer is fixed at 1 whatever the source image says.
        layoutInfo.setLayer(1);
        layoutInfo.setMovable(image.isMovable());
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.setNeedCrop(image.isNeedCrop());
        imageInfo.setFilter(filter);
        imageInfo.setScaleable(image.isScaleable());
        imageInfo.setMovable(image.isMovable());
        ImageWindowLayout windowLayout = new ImageWindowLayout();
        windowLayout.setCropRatio(image.getCropRatio());
        // The new layout info is reachable only through the window layout; this object's own
        // layoutInfo field is left null by create, so callers must read it via
        // getWindowLayout().getLayoutInfo().
        windowLayout.setLayoutInfo(layoutInfo);
        info.setWindowLayout(windowLayout);
        imageInfo.setDownloadPath(downloadPath);
        info.setImage(imageInfo);
        return info;
    }

    @Override
    public String toString() {
        // fastjson builds the JSON from the public getters, so the nested layout, window layout
        // and image appear in the output.
        return JSON.toJSONString(this);
    }
}
