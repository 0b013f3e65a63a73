package com.qualator.framework.bundle;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.install.HostRuntimeArgs;
import com.qualator.framework.util.ZLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 按包名安装插件：同步安装，或在全部插件加载后于后台安装。
 */
@Export
public final class BundleInstaller {
    private static final ZLogger logger = ZLogger.getDefaultLogger();
    private static final BundleInstaller INSTANCE = new BundleInstaller();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /** 延迟安装的结果 */
    @Export
    public interface InstallCallback {
        void onInstalled(Bundle bundle);

        void onInstallFail(String bundleName);
    }

    private BundleInstaller() {
    }

    public static BundleInstaller getInstance() {
        return INSTANCE;
    }

    /**
     * 插件不存在时返回 false；已安装或安装完成（含安装失败后的状态）时返回 true。
     */
    public boolean installBundleSync(String bundleName) {
        BundleManager bundleManager = BundleManager.getInstance(HostRuntimeArgs.mApplication);
        bundleManager.waitAllBundleLoaded();
        Bundle bundle = bundleManager.getBundle(bundleName);
        if (bundle == null) {
            logger.w("bundle not found:" + bundleName);
            return false;
        }
        bundleManager.installBundle(bundle);
        return true;
    }

    public void installBundleDelay(final String bundleName, final InstallCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BundleManager bundleManager = BundleManager.getInstance(HostRuntimeArgs.mApplication);
                boolean found = installBundleSync(bundleName);
                Bundle bundle = bundleManager.getBundle(bundleName);
                if (callback == null) {
                    return;
                }
                if (found && bundle != null && bundle.mPluginInfo.status == PluginInfo.RuntimeStatus.INSTALLED) {
                    callback.onInstalled(bundle);
                } else {
                    callback.onInstallFail(bundleName);
                }
            }
        });
    }
}
