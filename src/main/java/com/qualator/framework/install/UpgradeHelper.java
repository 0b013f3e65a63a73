package com.qualator.framework.install;

/**
 * 插件升级的部署标记：有新版本插件等待下次启动生效时为 true，应用退到后台时退出进程以便生效。
 */
public final class UpgradeHelper {
    public static volatile boolean mShouldDeploy;

    private UpgradeHelper() {
    }
}
