package com.qualator.framework.bundle;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

/**
 * 宿主侧上下文（HostAppContext、HostDependencyContext）的资源代理：由 ContextHookPresenter 合并插件资源，
 * 已安装插件的路径变化时 reset() 换一个新的，下次访问按新路径重建资源、AssetManager 和主题。
 */
class ContextPresenter {
    private final ContextThemeWrapper mContext;
    private final String mTag;
    private volatile ContextHookPresenter mHookPresenter;

    ContextPresenter(ContextThemeWrapper context, String tag) {
        mContext = context;
        mTag = tag;
        mHookPresenter = new ContextHookPresenter(context, tag);
    }

    LayoutInflater getLayoutInflater() {
        return (LayoutInflater) mHookPresenter.createLayoutInflaterService();
    }

    Object wrapSystemService(String name, Object systemService) {
        return mHookPresenter.getSystemService(name, systemService);
    }

    Resources getResources(Resources hostResources) {
        return mHookPresenter.getResources(hostResources);
    }

    AssetManager getAssets(AssetManager hostAssetManager, String[] assetPaths) {
        return mHookPresenter.getAssets(hostAssetManager, assetPaths);
    }

    Resources.Theme getCachedTheme() {
        return mHookPresenter.getTheme();
    }

    Resources.Theme getTheme(Resources.Theme previousTheme) {
        return mHookPresenter.createTheme(previousTheme);
    }

    void reset() {
        mHookPresenter = new ContextHookPresenter(mContext, mTag);
    }
}
