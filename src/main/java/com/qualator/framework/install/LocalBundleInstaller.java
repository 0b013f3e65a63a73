package com.qualator.framework.install;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qualator.framework.bundle.BundleFileUtil;
import com.qualator.framework.bundle.BundleManager;
import com.qualator.framework.bundle.PluginInfo;

import java.io.File;
import java.util.Collection;
import java.util.Collections;

/**
 * 安装本地的插件文件（调试命令）：意图附带 bundle_path、bundle_pkg、bundle_version、bundle_md5，
 * 文件复制到安装目录并校验后写入已安装配置，成功时在主线程回调。
 */
public final class LocalBundleInstaller {
    private static final String EXTRA_PATH = "bundle_path";
    private static final String EXTRA_PKG = "bundle_pkg";
    private static final String EXTRA_VERSION = "bundle_version";
    private static final String EXTRA_MD5 = "bundle_md5";

    private LocalBundleInstaller() {
    }

    public static void install(final Context context, Intent intent, final LocalInstallCallbacks.UpgradeListener listener) {
        Bundle data = intent == null ? null : intent.getExtras();
        if (data == null || TextUtils.isEmpty(data.getString(EXTRA_PATH)) || TextUtils.isEmpty(data.getString(EXTRA_PKG))) {
            return;
        }
        final String pkg = data.getString(EXTRA_PKG);
        final String version = data.getString(EXTRA_VERSION);
        final BundleManager bundleManager = BundleManager.getInstance(context);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        bundleManager.registerBundleLifecycleCallback(new BundleManager.BundleLifecycleCallback() {
            @Override
            public void onCollectAllInstalledBundleInfo(Collection<PluginInfo> infos) {
            }

            @Override
            public void onBundleInstalled(com.qualator.framework.bundle.Bundle bundle) {
                if (!TextUtils.equals(pkg, bundle.mPluginInfo.packageName) || !TextUtils.equals(version, bundle.mPluginInfo.verName)) {
                    return;
                }
                bundleManager.unregisterBundleLifecycleCallback(this);
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUpgradeSuccess(context);
                        }
                    });
                }
            }

            @Override
            public void onBundleUnInstalled(com.qualator.framework.bundle.Bundle bundle) {
            }

            @Override
            public void onAllBundleInstalled(Collection<com.qualator.framework.bundle.Bundle> currentBundles) {
            }

            @Override
            public void onBundleInstallFail(PluginInfo info, String reason) {
                if (info != null && TextUtils.equals(pkg, info.packageName)) {
                    bundleManager.unregisterBundleLifecycleCallback(this);
                }
            }
        });

        BundleManager.ServerBundleInfo serverBundleInfo = new BundleManager.ServerBundleInfo();
        serverBundleInfo.packageName = pkg;
        serverBundleInfo.verName = version;
        serverBundleInfo.md5 = data.getString(EXTRA_MD5);
        serverBundleInfo.extras = data;
        bundleManager.upgradeBundles(Collections.singletonList(serverBundleInfo), new IDownloadDelegate() {
            @Override
            public void downloadFile(String bundleName, Bundle extras, File saveFile, IDownloadCallback callback) {
                File source = new File(extras.getString(EXTRA_PATH));
                if (!source.isFile()) {
                    callback.onDownloadFail("bundle file not exist");
                } else if (BundleFileUtil.copyFile(source, saveFile)) {
                    callback.onDownloadSuccess(saveFile);
                } else {
                    callback.onDownloadFail("copy bundle file error");
                }
            }
        });
    }
}
