package com.jalnelix.android.lib.media.image.ucrop.model;

import com.jalnelix.android.lib.media.base.editcontext.ICropInfo;
import com.jalnelix.android.lib.media.materialbox.model.PicBkgMaterial;
import com.jalnelix.android.lib.media.materialbox.model.PictureTemplateMaterial;

import java.io.Serializable;

/**
 * A crop as the user left it, so that the crop page opens on it again: the ratio, the picture's
 * scale and offset, and the background chosen on the background tab.
 */
public class SavedCropInfo implements ICropInfo {
    private static final long serialVersionUID = 1L;

    private float aspectRatio;
    private int aspectRationModel;
    private float imageScaleSize;
    private float translateX;
    private float translateY;
    private CropBkgInfo cropBkgInfo;
    private PicBkgMaterial bkgMaterial;
    private PictureTemplateMaterial material;

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public int getAspectRationModel() {
        return aspectRationModel;
    }

    public void setAspectRationModel(int aspectRationModel) {
        this.aspectRationModel = aspectRationModel;
    }

    public float getImageScaleSize() {
        return imageScaleSize;
    }

    public void setImageScaleSize(float imageScaleSize) {
        this.imageScaleSize = imageScaleSize;
    }

    public float getTranslateX() {
        return translateX;
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }

    public CropBkgInfo getCropBkgInfo() {
        return cropBkgInfo;
    }

    public void setCropBkgInfo(CropBkgInfo cropBkgInfo) {
        this.cropBkgInfo = cropBkgInfo;
    }

    public PicBkgMaterial getBkgMaterial() {
        return bkgMaterial;
    }

    public void setBkgMaterial(PicBkgMaterial bkgMaterial) {
        this.bkgMaterial = bkgMaterial;
    }

    public PictureTemplateMaterial getMaterial() {
        return material;
    }

    public void setMaterial(PictureTemplateMaterial material) {
        this.material = material;
    }
}
