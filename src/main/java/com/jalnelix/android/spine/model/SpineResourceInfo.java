package com.jalnelix.android.spine.model;

/**
 * enable is read first; when false, no other field is used. needDownload false still leads to a
 * download if the cache is not ready.
 */
public class SpineResourceInfo {
    public boolean enable;              //  是否启用 Spine 资源
    public boolean needDownload;        // 是否需要更新下载
    public String version;              // 资源版本号
    public String cdnUrl;               // 资源包 CDN 地址
    public String sha256;               // 资源包 SHA-256 校验值
    public long size;                   // 资源包大小
    public String compareMode;          // 版本对比模式
    public int expireSeconds;           // 资源有效期秒数
    public String spineRuntimeVersion;  // 当前支持的 Spine runtime 版本

}
