package com.qualator.framework.bundle;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.qualator.framework.hack.WebViewPathHelper;
import com.qualator.framework.install.HostRuntimeArgs;

/**
 * 插件页面（PluginActivity）的代理：页面的类属于某个插件时，上下文的资源、AssetManager 与类加载器换成该插件的，
 * 创建时准备 WebView 资源路径，主题取清单中为页面声明的主题，启动的意图按占位规则解析。
 */
class PluginPresenter {
    private Activity mActivity;
    private BundleContext mBundleContext;

    PluginPresenter(Activity activity) {
        mActivity = activity;
    }

    Context createContext(Context newBase) {
        Plugin plugin = Plugin.getPlugin(mActivity);
        if (!(plugin instanceof Bundle)) {
            return newBase;
        }
        mBundleContext = BundleContextFactory.createBundleContext(HostRuntimeArgs.mApplication, plugin.mPluginInfo);
        final BundleContext bundleContext = mBundleContext;
        return new ContextWrapper(newBase) {
            @Override
            public Resources getResources() {
                return bundleContext.getResources();
            }

            @Override
            public AssetManager getAssets() {
                return bundleContext.getAssets();
            }

            @Override
            public ClassLoader getClassLoader() {
                return bundleContext.getClassLoader();
            }
        };
    }

    void onCreate() {
        WebViewPathHelper.updateWebViewResourcePath(mActivity);
    }

    void onPause() {
        if (mActivity != null && mActivity.isFinishing()) {
            release();
        }
    }

    void onDestroy() {
        release();
    }

    /**
     * 清单里为本页面声明的主题，没有声明或查不到时为 0。
     */
    int getTheme(int resid) {
        if (resid != 0 || mActivity == null) {
            return 0;
        }
        try {
            ActivityInfo info = mActivity.getPackageManager().getActivityInfo(
                    mActivity.getComponentName(), 0);
            return info.getThemeResource();
        } catch (Exception e) {
            return 0;
        }
    }

    void startActivityForResult(Intent intent) {
        if (mActivity != null && IntentHelper.needProcess(mActivity, intent)) {
            IntentHelper.process(mActivity, intent);
        }
    }

    private void release() {
        mBundleContext = null;
        mActivity = null;
    }
}
