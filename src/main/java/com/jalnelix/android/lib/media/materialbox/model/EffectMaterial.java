/*
 * Effect or filter material that adds a resource path, an adjustable value range, mask images, and
 * shader and parameter file paths to a base Material. The path-style getters return an empty
 * string for unset values and a converted local path otherwise, while the mask getters return raw
 * values. updateMaterial parses JSON as a FilterMaterial and copies its fields in.
 * toFilterMaterial turns this object into a FilterMaterial by a JSON round trip.
 */
package com.jalnelix.android.lib.media.materialbox.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

public class EffectMaterial extends Material {

    private static final long serialVersionUID = -1343339373448925874L;

    /**
     * 素材 path字段
     */
    private String path;

    /**
     * 素材 desc字段
     */
    private String desc;

    /**
     * 类型
     */
    private int filterType = 0;

    /**
     * 当前值
     */
    private float currentValue;

    /**
     * 默认值
     */
    private float defaultValue;

    /**
     * 最小值
     */
    private float minValue;

    /**
     * 最大值
     */
    private float maxValue;

    /**
     * mask路径
     */
    private String imageMask;

    /**
     * maskPreview路径
     */
    private String imageMaskPreview;

    /**
     * 资源路径
     */
    private String resourcePath;

    /**
     * filter相关参数，着色器文件路径
     */
    private String fshPath;
    /**
     * filter相关参数，顶点着色器文件路径
     */
    private String vshPath;
    /**
     * filter相关参数，滤镜参数文件路径
     */
    private String parameterPath;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPath() {
        // Null and empty both map to "", so convertLocalPath is only called with a non-empty
        // value. The fshPath, vshPath, parameterPath and resourcePath getters follow the same
        // rule.
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return convertLocalPath(path);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public float getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(float defaultValue) {
        this.defaultValue = defaultValue;
    }

    public float getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(float currentValue) {
        this.currentValue = currentValue;
    }

    public float getMinValue() {
        return minValue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public String getImageMask() {
        // Both mask getters return their value as stored, with no local path conversion.
        return imageMask;
    }

    public void setImageMask(String imageMask) {
        this.imageMask = imageMask;
    }

    public String getImageMaskPreview() {
        return imageMaskPreview;
    }

    public void setImageMaskPreview(String imageMaskPreview) {
        this.imageMaskPreview = imageMaskPreview;
    }

    public String getFshPath() {
        if (TextUtils.isEmpty(fshPath)) {
            return "";
        }
        return convertLocalPath(fshPath);
    }

    public void setFshPath(String fshPath) {
        this.fshPath = fshPath;
    }

    public String getVshPath() {
        if (TextUtils.isEmpty(vshPath)) {
            return "";
        }
        return convertLocalPath(vshPath);
    }

    public void setVshPath(String vshPath) {
        this.vshPath = vshPath;
    }

    public String getParameterPath() {
        if (TextUtils.isEmpty(parameterPath)) {
            return "";
        }
        return convertLocalPath(parameterPath);
    }

    public void setParameterPath(String parameterPath) {
        this.parameterPath = parameterPath;
    }

    @Override
    public void updateMaterial(String json) {
        if (json == null) {
            return;
        }
        try {
            FilterMaterial updateFilterMaterial = JSON.parseObject(json, FilterMaterial.class);
            updateMaterial(updateFilterMaterial);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateMaterial(EffectMaterial updateEffectMaterial) {
        if (updateEffectMaterial != null) {
            // Copies through the source's getters, so paths arrive already converted, or as ""
            // when unset. desc, title and effectId are not copied, while currentValue is
            // overwritten by the update.
            setIcon(updateEffectMaterial.getIcon());
            setPath(updateEffectMaterial.getPath());
            setCurrentValue(updateEffectMaterial.getCurrentValue());
            setDefaultValue(updateEffectMaterial.getDefaultValue());
            setMaxValue(updateEffectMaterial.getMaxValue());
            setMinValue(updateEffectMaterial.getMinValue());
            setFilterType(updateEffectMaterial.getFilterType());
            setResourcePath(updateEffectMaterial.getResourcePath());
            setImageMask(updateEffectMaterial.getImageMask());
            setImageMaskPreview(updateEffectMaterial.getImageMaskPreview());
            setFshPath(updateEffectMaterial.getFshPath());
            setVshPath(updateEffectMaterial.getVshPath());
            setParameterPath(updateEffectMaterial.getParameterPath());
        }
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public String getResourcePath() {
        if (TextUtils.isEmpty(resourcePath)) {
            return "";
        }
        return convertLocalPath(resourcePath);
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    @Override
    public String toString() {
        // toFilterMaterial parses this output, so changing the format here changes that
        // conversion.
        return JSON.toJSONString(this);
    }

    public FilterMaterial toFilterMaterial() {
        // Serializes this object with fastjson through its getters and parses the result into a
        // new FilterMaterial. The copy's path fields hold their converted form, and this object is
        // left unchanged.
        return JSON.parseObject(toString(), FilterMaterial.class);
    }

}
