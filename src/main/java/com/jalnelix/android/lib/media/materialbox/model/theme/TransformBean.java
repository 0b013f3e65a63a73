/*
 * Bundles an item's transform: an optional alpha, scale, rotation and translation, the last three
 * each an XYZBean, and an optional mirror type code. Because every field is an object type, a
 * reader can tell a value that was never given from one set to zero.
 */
package com.jalnelix.android.lib.media.materialbox.model.theme;

import java.io.Serializable;

/**
 * 位置、伸缩、旋转、透明度变换
 *
 */
public class TransformBean implements Serializable {

    /**
     * Null means no alpha was given, which differs from an explicit 0f.
     */
    private Float alpha;
    private XYZBean scale;
    private XYZBean rotation;
    private XYZBean translation;
    /**
     * Boxed Integer, so a null mirror type stays distinct from 0.
     */
    private Integer mirrorType;

    public Float getAlpha() {
        return alpha;
    }

    public void setAlpha(Float alpha) {
        this.alpha = alpha;
    }

    public XYZBean getScale() {
        return scale;
    }

    public void setScale(XYZBean scale) {
        this.scale = scale;
    }

    public XYZBean getRotation() {
        return rotation;
    }

    public void setRotation(XYZBean rotation) {
        this.rotation = rotation;
    }

    public XYZBean getTranslation() {
        return translation;
    }

    public void setTranslation(XYZBean translation) {
        this.translation = translation;
    }

    public Integer getMirrorType() {
        return mirrorType;
    }

    public void setMirrorType(Integer mirrorType) {
        this.mirrorType = mirrorType;
    }
}
