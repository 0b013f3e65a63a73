package com.qualator.framework.install;

/**
 * 本地插件安装（{@link LocalBundleInstaller}）的结果回调。
 */
public final class LocalInstallCallbacks {

    private LocalInstallCallbacks() {
    }

    public interface UpgradeListener {
        /** 插件已安装，重启应用后生效 */
        void onUpgradeSuccess(android.content.Context context);
    }
}
