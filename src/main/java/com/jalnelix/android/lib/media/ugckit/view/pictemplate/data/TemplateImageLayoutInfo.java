package com.jalnelix.android.lib.media.ugckit.view.pictemplate.data;

import com.jalnelix.android.lib.media.base.editcontext.EditContextItem;
import com.jalnelix.android.lib.media.materialbox.model.PicTmpImageInfo;

/**
 * Where the user placed the picture inside a template slot: the slot's image info and the
 * picture's translation, scale and rotation.
 */
public class TemplateImageLayoutInfo implements EditContextItem {

    private PicTmpImageInfo picTmpImageInfo;
    private float translationX;
    private float translationY;
    private float scale = 1f;
    private float rotation;

    public PicTmpImageInfo getPicTmpImageInfo() {
        return picTmpImageInfo;
    }

    public void setPicTmpImageInfo(PicTmpImageInfo picTmpImageInfo) {
        this.picTmpImageInfo = picTmpImageInfo;
    }

    public float getTranslationX() {
        return translationX;
    }

    public void setTranslationX(float translationX) {
        this.translationX = translationX;
    }

    public float getTranslationY() {
        return translationY;
    }

    public void setTranslationY(float translationY) {
        this.translationY = translationY;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    @Override
    public String toString() {
        return "TemplateImageLayoutInfo{translationX=" + translationX + ", translationY=" + translationY
                + ", scale=" + scale + ", rotation=" + rotation + ", picTmpImageInfo=" + picTmpImageInfo + "}";
    }
}
