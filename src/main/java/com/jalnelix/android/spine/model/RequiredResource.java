package com.jalnelix.android.spine.model;

/**
 * bundleId and size are boxed so an absent value stays null, while loadOrder and cached default to
 * 0 and false.
 */
public class RequiredResource {
    public Integer bundleId; // 资源包 ID
    public String bundleVersion; // 资源包版本号
    public String skelCdnUrl; // .skel 文件 CDN 地址
    public String atlasCdnUrl; // .atlas 文件 CDN 地址
    public int loadOrder; // 加载顺序
    public boolean cached; // 是否已有本地缓存
    public String zipUrl; // 资源包 zip 下载地址
    public String sha256; // 资源包 SHA-256（完整性校验）
    public Long size; // 资源包大小
}
