package com.jalnelix.android.spine.model;

/**
 * scene starts as APP_START; checkAndDownload also maps a null scene to it.
 */
public class ResourcePackageRequest {
    public String cachedVersion; // 本地缓存的资源版本号（无本地记录时为 null）
    public String cachedCdnUrl; // 本地缓存的资源包 CDN 地址
    public String clientVersion; // 客户端 Spine runtime 版本
    public String scene = "APP_START"; // 场景标识
}
