/*
 * Pairs a sticker material with its layer layout info and a useNet flag. The layout info is
 * created lazily on first get.
 */
package com.jalnelix.android.lib.media.materialbox.model;

import java.io.Serializable;

/**
 * <p>
 * 分层贴纸素材，包括图片和贴纸显示的位置，大小，层级等信息
 */
public class PicTemplatePasterMaterial implements Serializable {
    private static final long serialVersionUID = 2027907713148682573L;

    // 位置信息
    private PicTemplateLayoutInfo layoutInfo;

    private PasterMaterial paster;

    private boolean useNet = false;


    public PicTemplateLayoutInfo getLayoutInfo() {
        if (layoutInfo == null) {
            // Creates and stores a default layout on first call, so callers can change it without
            // a null check.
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

    public PasterMaterial getPaster() {
        return paster;
    }

    public void setPaster(PasterMaterial paster) {
        this.paster = paster;
    }

    @Override
    public String toString() {
        // The paster part comes from PasterMaterial.toString, which prints JSON.
        return "PicTemplatePasterMaterial{" +
                "layoutInfo=" + layoutInfo +
                ", paster=" + paster +
                '}';
    }
}
