/*
 * Pairs a bubble caption material with its layer layout info and a useNet flag. getLayoutInfo
 * creates the layout on demand, and clone makes a field-by-field copy.
 */
package com.jalnelix.android.lib.media.materialbox.model;

import java.io.Serializable;

/**
 * <p>
 * 分层气泡素材，包括图片和气泡显示的位置，大小，层级等信息
 */
public class PicTemplateBubbleMaterial implements Serializable, Cloneable {
    private static final long serialVersionUID = 7646653895496501020L;
    // 位置信息
    private PicTemplateLayoutInfo layoutInfo;
    // 气泡素材信息
    private BubbleMaterial caption;

    /**
     * Defaults to false, and toString leaves it out.
     */
    private boolean useNet = false;

    public PicTemplateLayoutInfo getLayoutInfo() {
        // When unset, creates a default object and stores it, so later calls return the same
        // instance.
        if (layoutInfo == null) {
            layoutInfo = new PicTemplateLayoutInfo();
        }
        return layoutInfo;
    }

    public boolean isUseNet() {
        return useNet;
    }

    public void setUseNet(boolean useNet) {
        this.useNet = useNet;
    }

    public void setLayoutInfo(PicTemplateLayoutInfo layoutInfo) {
        this.layoutInfo = layoutInfo;
    }

    public BubbleMaterial getCaption() {
        return caption;
    }

    public void setCaption(BubbleMaterial caption) {
        this.caption = caption;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so the copy shares the same layoutInfo and caption objects with
        // the original.
        return super.clone();
    }

    @Override
    public String toString() {
        // super here is Object, so the output ends with the class name and hash code. The fields
        // are printed directly, so layoutInfo may print as null.
        return "PicTemplateBubbleMaterial{" +
                "layoutInfo=" + layoutInfo +
                ", caption=" + caption +
                "} " + super.toString();
    }
}
