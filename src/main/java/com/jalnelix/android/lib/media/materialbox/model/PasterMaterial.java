/*
 * Sticker material that decides its kind and refreshes itself from JSON. The kind comes from
 * pasterType together with the dynamic and location flags. Getters for path and colors return
 * converted values through inherited helpers. updateMaterial parses JSON into a temporary
 * PasterMaterial and copies its fields through the setters, so setter side effects take effect in
 * call order. needDownload depends only on the two local download paths.
 */
package com.jalnelix.android.lib.media.materialbox.model;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.lib.media.materialbox.effect.bubble.NinePatchInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 贴纸信息
 */
public class PasterMaterial extends Material implements Serializable {

    /**
     * The four constants below are the values pasterType is compared against.
     */
    private static final int STATIC_TYPE = 0;

    private static final int LOCATION_TYPE = 1;

    private static final int GIF_TYPE = 2;

    private static final int NICK_NAME_TYPE = 3;

    private static final long serialVersionUID = -1319257267869427587L;

    // 贴纸内路径
    private String path;
    private String desc = null;
    //动态
    private int dynamic;
    //宽
    private int width;
    //高
    private int height;
    //贴纸帧数
    private int count;
    //关键帧
    private int keyFrame;
    //播放周期
    private int period;
    //表情连贴数据
    private List<String> paths;

    //是否是地址贴纸
    private boolean location;
    /**
     * 文字大小
     */
    private int textSize;

    /**
     * 文字背景颜色
     */
    private String bgColor;

    /**
     * 文字颜色
     */
    private String textColor;
    /**下载路径*/
    private String localPath;
    /**下载路径 连帖*/
    private List<String> localPaths;
    /**
     * Not copied by updateMaterial, so a refresh keeps the current nine-patch data.
     */
    private NinePatchInfo ninePatch;

    /**
     * 区分贴纸类型，具体类型查看以上定义
     */
    private int pasterType;

    /**
     * Has no public setter; setPasterType keeps it in step with pasterType.
     */
    private boolean nameSticker;

    private boolean segmentSticker;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String value) {
        desc = value;
    }

    public String getPath() {
        return convertLocalPath(path);
    }

    public void setPath(String value) {
        path = value;
    }

    public int getDynamic() {
        return dynamic;
    }

    public void setDynamic(int dynamic) {
        this.dynamic = dynamic;
    }

    public boolean isDynamicSticker() {
        // Dynamic if the type is GIF (2) or dynamic is 1. For example, type 0 with dynamic 1
        // counts as dynamic.
        return getPasterType() == GIF_TYPE || dynamic == 1;
    }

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

    public boolean getLocation() {
        return location;
    }

    public boolean isLocationSticker() {
        return getPasterType() == LOCATION_TYPE || getLocation();
    }

    public void setLocation(boolean location) {
        this.location = location;
    }

    public boolean isStaticPaster() {
        // Needs type 0 and dynamic 0. A location-type sticker (1) with dynamic 0 is therefore
        // neither static nor dynamic.
        return getPasterType() == STATIC_TYPE && dynamic == 0;
    }

    public boolean isNameSticker() {
        return nameSticker;
    }

    private void setNameSticker(boolean nameSticker) {
        this.nameSticker = nameSticker;
    }

    public int getPasterType() {
        return pasterType;
    }


    public void setPasterType(int pasterType) {
        this.pasterType = pasterType;
        // Sets nameSticker to true only when the type is 3 and clears it for any other type.
        setNameSticker(pasterType == NICK_NAME_TYPE);
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public String getBgColor() {
        return convertToColorString(bgColor);
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getTextColor() {
        return convertToColorString(textColor);
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getKeyFrame() {
        return keyFrame;
    }

    public void setKeyFrame(int keyFrame) {
        this.keyFrame = keyFrame;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public List<String> getPaths() {
        return paths;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
        // A null or empty list leaves path and icon as they were. Otherwise the first entry
        // replaces both.
        if (paths != null && paths.size() > 0) {
            // 保存路径
            this.setPath(paths.get(0));
            this.setIcon(paths.get(0));
        }
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public NinePatchInfo getNinePatch() {
        return ninePatch;
    }

    public void setNinePatch(NinePatchInfo ninePatch) {
        this.ninePatch = ninePatch;
    }

    public List<String> getLocalPaths() {
        return localPaths;
    }

    public void setLocalPaths(List<String> localPaths) {
        this.localPaths = localPaths;
    }

    /**
     * Returns the result of getPath, which has already been converted once.
     */
    public String getAbsPath() {
        return getPath();
    }

    public boolean isSegmentSticker() {
        return segmentSticker;
    }

    public void setSegmentSticker(boolean segmentSticker) {
        this.segmentSticker = segmentSticker;
    }

    @Override
    public void updateMaterial(String sourceMaterial) {
        // A null string, or any parse failure, leaves this material unchanged; the error is only
        // printed.
        if (sourceMaterial != null) {
            try {
                updateMaterial(JSON.parseObject(sourceMaterial, PasterMaterial.class));
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void updateMaterial(PasterMaterial newM) {
        if (newM != null) {
            setIcon(newM.getIcon());
            // setPaths runs after setPath, so a non-empty paths list overrides this path and the
            // icon with its first entry. Swapping the order would change the result.
            setPath(newM.getPath());
            setDynamic(newM.getDynamic());
            setDesc(newM.getDesc());
            setPaths(newM.getPaths());
            setWidth(newM.getWidth());
            setHeight(newM.getHeight());
            // The source getters return converted color strings, so the converted form is what
            // gets stored.
            setBgColor(newM.getBgColor());
            setTextColor(newM.getTextColor());
            setCount(newM.getCount());
            setKeyFrame(newM.getKeyFrame());
            setLocation(newM.getLocation());
            setPasterType(newM.getPasterType());
            setNameSticker(newM.getPasterType() == NICK_NAME_TYPE);
            setPeriod(newM.getPeriod());
            setTextSize(newM.getTextSize());
            // localPath and localPaths are not copied, so the download state survives a refresh.
            setSegmentSticker(newM.isSegmentSticker());
        }
    }

    @Override
    public boolean needDownload() {
        // Counts as downloaded once either localPath or localPaths is set. For example, localPath
        // null with localPaths non-null returns false.
        if (getLocalPath() == null && getLocalPaths() == null) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // fastjson serializes through the public getters, so path and colors appear in their
        // converted form.
        return JSON.toJSONString(this);
    }

}
