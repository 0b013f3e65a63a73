/*
 * Holds the settings of one face-beauty effect and refreshes them from a JSON string.
 * updateMaterial parses the text with fastjson into a temporary FaceBeautyMaterial and copies its
 * fields onto this instance. The fields are public, so they can also be set directly, not only
 * through the setters. toString prints both these fields and the inherited material fields.
 */
package com.jalnelix.android.lib.media.materialbox.model;

import com.alibaba.fastjson.JSON;

public class FaceBeautyMaterial extends Material{
    private static final long serialVersionUID = 6330928284511256641L;

    /**
     * Fixed effect id for the built-in original face-beauty effect.
     */
    public static final long ORIGINAL_FACE_BEAUTY_EFFECT_ID = 2000000000;

    /**
     * Starts as null, so getDesc returns null until a value is set or updated.
     */
    public String desc = null;
    public String keyword;
    public int beautyStyle;
    public  int level;
    public float minValue;
    public float maxValue;

    public FaceBeautyMaterial() {
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String value) {
        desc = value;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getBeautyStyle() {
        return beautyStyle;
    }

    public void setBeautyStyle(int beautyStyle) {
        this.beautyStyle = beautyStyle;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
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

    @Override
    public void updateMaterial(String content) {
        // A null content leaves the material unchanged. A malformed string is not caught here, so
        // the fastjson exception reaches the caller.
        if (content != null) {
            FaceBeautyMaterial newM = JSON.parseObject(content, FaceBeautyMaterial.class);
            if (newM != null) {
                // Only the icon and the beauty fields are copied. Inherited values such as
                // effectId, title, assetUrl and downloadPath are not touched by this method.
                setIcon(newM.getIcon());
                setDesc(newM.getDesc());
                setBeautyStyle(newM.getBeautyStyle());
                setKeyword(newM.getKeyword());
                setMaxValue(newM.getMaxValue());
                setMinValue(newM.getMinValue());
                setLevel(newM.getLevel());
            }
        }
    }

    @Override
    public String toString() {
        return "FaceBeautyMaterial{" +
                "desc='" + desc + '\'' +
                ", keyword='" + keyword + '\'' +
                ", beautyStyle=" + beautyStyle +
                ", level=" + level +
                ", minValue=" + minValue +
                ", maxValue=" + maxValue +
                ", effectId=" + effectId +
                ", title='" + title + '\'' +
                ", icon='" + icon + '\'' +
                ", assetUrl='" + assetUrl + '\'' +
                ", downloadPath='" + downloadPath + '\'' +
                '}';
    }
}
