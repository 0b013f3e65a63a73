package com.jalnelix.android.spine.model;

/**
 * assetId is a primitive, so a missing value reads as 0, and fallback defaults to false.
 */
public class WearingItem {
    public int assetId;  // 装备资源 id
    public String assetType; // 装备类型
    public String spineKey; // 装备资源key
    public String spineKeyKind; // 装备资源key类型
    public String assetName; // 装备名称
    public String colorHex; // 衣服主色
    public String pngUrl; // 云端衣服预览图地址
    public String previewPngUrl; // 预览图地址
    public String pngName; // png 名称
    public boolean fallback; // 是否为备用项

}
