package com.qualator.framework.bundle;

import java.util.List;

/**
 * Plugin排序
 */
public interface PluginOrderCallback {
    /**
     * 获取 bundle 安装顺序
     *
     * @param bundleList 插件List
     */
    void onPluginOrder(List<PluginInfo> bundleList);
}
