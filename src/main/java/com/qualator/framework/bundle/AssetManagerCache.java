package com.qualator.framework.bundle;

import android.content.res.AssetManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 每个插件一个合并了资源路径的 AssetManager，由插件的 ContextHookPresenter 创建后缓存。
 */
final class AssetManagerCache {
    private static final Map<String, AssetManager> CACHE = new HashMap<String, AssetManager>();

    private AssetManagerCache() {
    }

    static synchronized AssetManager getAssetManager(String packageName, AssetManager hostAssetManager,
                                                     String[] assetPaths, ContextHookPresenter presenter) {
        AssetManager assetManager = CACHE.get(packageName);
        if (assetManager != null) {
            return assetManager;
        }
        assetManager = presenter.getAssets(hostAssetManager, assetPaths);
        // 创建失败时得到宿主的 AssetManager，不缓存，下次再试
        if (assetManager != hostAssetManager) {
            CACHE.put(packageName, assetManager);
        }
        return assetManager;
    }
}
