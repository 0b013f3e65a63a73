/*
 * Serializable settings for one template effect: size, duration, ratio bounds, flags and several
 * resource paths. The getters for path, vshPath, fshPath, paramsPath and textureImagePath return
 * the stored value resolved against effectPath through convert2AbsPath. All other getters return
 * the stored value unchanged. Resolution happens at each read, so the effectPath in place at read
 * time decides the result, and setting effectPath later changes what earlier-set relative paths
 * resolve to.
 */
package com.jalnelix.android.lib.media.materialbox.model;

import java.io.File;
import java.io.Serializable;

public final class TemplateEffectInfo implements Serializable {

    /**
     * Fixed so that serialized instances stay readable; changing it makes previously serialized
     * data fail to deserialize.
     */
    private static final long serialVersionUID = 2233295064192800886L;
    private long effectId;        //模板Id
    private String title;//模板名称
    private String effectPath;    //模板资源根路径
    private int width;            // 模板推荐分辨率
    private int height;            // 模板推荐分辨率
    private String desc;        //模板的文字描述
    private String path;        //文件名称
    private float duration;        //时长(s)
    private double maxRatio;        //最大阈值
    private double minRatio;        //最小阈值
    private int media;            //是否是媒体资源
    private boolean guassianBackgournd;        //是否是高斯模糊的背景资源
    /**
     * Stored as given, either relative to effectPath or an http(s) address, and resolved only in
     * the getter; the same holds for fshPath, paramsPath and textureImagePath.
     */
    private String vshPath;
    private String fshPath;
    private String paramsPath;
    private String textureImagePath;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Returns the resolved file location, while setPath and toString work with the raw value.
     */
    public String getPath() {
        return convert2AbsPath(path);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public double getMaxRatio() {
        return maxRatio;
    }

    public void setMaxRatio(double maxRatio) {
        this.maxRatio = maxRatio;
    }

    public double getMinRatio() {
        return minRatio;
    }

    public void setMinRatio(double minRatio) {
        this.minRatio = minRatio;
    }

    public int getMedia() {
        return media;
    }

    public void setMedia(int media) {
        this.media = media;
    }

    public boolean isGuassianBackgournd() {
        return guassianBackgournd;
    }

    public void setGuassianBackgournd(boolean guassianBackgournd) {
        this.guassianBackgournd = guassianBackgournd;
    }

    public String getVshPath() {
        return convert2AbsPath(vshPath);
    }

    public void setVshPath(String vshPath) {
        this.vshPath = vshPath;
    }

    public String getFshPath() {
        return convert2AbsPath(fshPath);
    }

    public void setFshPath(String fshPath) {
        this.fshPath = fshPath;
    }

    public String getParamsPath() {
        return convert2AbsPath(paramsPath);
    }

    public void setParamsPath(String paramsPath) {
        this.paramsPath = paramsPath;
    }

    public long getEffectId() {
        return effectId;
    }

    public void setEffectId(long effectId) {
        this.effectId = effectId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returned raw and used as the base directory by convert2AbsPath, so it is never itself
     * prefixed.
     */
    public String getEffectPath() {
        return effectPath;
    }

    public void setEffectPath(String effectPath) {
        this.effectPath = effectPath;
    }

    private String convert2AbsPath(String path) {
        // Null stays null, and any value starting with "http" (which also covers "https") is
        // returned untouched. Any other value is joined to effectPath with the platform separator.
        // For example, effectPath "/data/fx" and path "a.glsl" give "/data/fx/a.glsl" on Android.
        return path != null && !path.startsWith("http")?this.getEffectPath() + File.separator + path:path;
    }

    public String getTextureImagePath() {
        return convert2AbsPath(textureImagePath);
    }

    public void setTextureImagePath(String imagePath) {
        textureImagePath = imagePath;
    }

    @Override
    public String toString() {
        // Prints the raw stored paths, not the resolved ones the getters return, so logged values
        // may be relative.
        return "TemplateEffectInfo{" +
                "effectId=" + effectId +
                ", title='" + title + '\'' +
                ", effectPath='" + effectPath + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", desc='" + desc + '\'' +
                ", path='" + path + '\'' +
                ", duration=" + duration +
                ", maxRatio=" + maxRatio +
                ", minRatio=" + minRatio +
                ", media=" + media +
                ", guassianBackgournd=" + guassianBackgournd +
                ", vshPath='" + vshPath + '\'' +
                ", fshPath='" + fshPath + '\'' +
                ", paramsPath='" + paramsPath + '\'' +
                ", textureImagePath='" + textureImagePath + '\'' +
                '}';
    }
}
