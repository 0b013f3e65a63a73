/*
 * Carries crop options as a plain bean whose setters fastjson can fill from a JSON string, as
 * CreativeStateParams.parseCropParams does. Each field has a starting value, so options the JSON
 * leaves out keep it: cropMode is 0, single crop mode and crop are on, circle crop and hidden
 * loading are off, and customizeRatio is -1.
 */
package com.jalnelix.android.lib.media.state.params;

/**
 * {@link #cropMode} 裁剪模式
 * {@link #singleTabIndex} 单个裁剪模式的Tab源索引。
 * {@link #circleCrop} 是否为圆形裁剪。
 * {@link #singleCropMode} 是否为单图裁剪模式
 * {@link #hideLoadingOnCrop} 是否在裁剪时隐藏Loading弹层
 * {@link #hasCrop} 是否拥有裁剪功能
 * {@link #customizeRatio} 自定义裁剪比例
 */
public class ExtraCropModeParams {
    private int cropMode = 0;
    private int singleTabIndex;
    private boolean circleCrop;
    private boolean singleCropMode = true;
    private boolean hideLoadingOnCrop;
    private boolean hasCrop = true;
    /**
     * Stays -1 unless a caller or parsed JSON sets another ratio.
     */
    private double customizeRatio = -1;

    public int getSingleTabIndex() {
        return singleTabIndex;
    }

    public void setSingleTabIndex(int singleTabIndex) {
        this.singleTabIndex = singleTabIndex;
    }

    public boolean isCircleCrop() {
        return circleCrop;
    }

    public void setCircleCrop(boolean circleCrop) {
        this.circleCrop = circleCrop;
    }

    public int getCropMode() {
        return cropMode;
    }

    public void setCropMode(int cropMode) {
        this.cropMode = cropMode;
    }

    public boolean isSingleCropMode() {
        return singleCropMode;
    }

    public void setSingleCropMode(boolean singleCropMode) {
        this.singleCropMode = singleCropMode;
    }


    /**
     * The getter is named isHasCrop, so bean-style JSON mapping sees the property as hasCrop.
     */
    public boolean isHasCrop() {
        return hasCrop;
    }

    public void setHasCrop(boolean hasCrop) {
        this.hasCrop = hasCrop;
    }


    public boolean isHideLoadingOnCrop() {
        return hideLoadingOnCrop;
    }

    public void setHideLoadingOnCrop(boolean hideLoadingOnCrop) {
        this.hideLoadingOnCrop = hideLoadingOnCrop;
    }

    public double getCustomizeRatio() {
        return customizeRatio;
    }

    public void setCustomizeRatio(double customizeRatio) {
        this.customizeRatio = customizeRatio;
    }
}
