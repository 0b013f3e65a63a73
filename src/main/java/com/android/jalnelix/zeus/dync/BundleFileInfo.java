package com.android.jalnelix.zeus.dync;

import java.io.Serializable;

/**
 * 下发的一个插件版本（配置中心 "vdplugin" 或 Thor 接口返回的 bundles 数组的一项）。
 */
public class BundleFileInfo implements Serializable {
    public String bundlePackage; // 插件包名
    public String bundleVersion; // 插件版本
    public String url; // 下载地址
    public String md5; // 文件的md5

    @Override
    public String toString() {
        return "{" + bundlePackage + "-" + bundleVersion + ", md5=" + md5 + ", url=" + url + "}";
    }
}
