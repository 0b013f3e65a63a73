package com.qualator.framework.monitor;

import com.qualator.framework.bundle.PluginInfo;
import com.qualator.framework.install.Installer;
import com.qualator.framework.util.ZConfiguration;
import com.qualator.framework.util.ZLogger;

/**
 * 框架内部上报的入口：转给宿主在 ZConfiguration 里配置的 IMonitor，没有配置时交给 DefaultMonitor；
 * 错误与异常同时写入日志。
 */
public final class MonitorHelper {
    private static final ZLogger logger = ZLogger.getDefaultLogger();
    private static final IMonitor DEFAULT_MONITOR = new DefaultMonitor();

    private MonitorHelper() {
    }

    private static IMonitor monitor() {
        ZConfiguration configuration = Installer.getInstance().getConfiguration();
        IMonitor monitor = configuration == null ? null : configuration.getMonitor();
        return monitor == null ? DEFAULT_MONITOR : monitor;
    }

    public static void trackWaitTime(String reason, long time, PluginInfo pluginInfo) {
        monitor().trackWaitTime(reason, time, pluginInfo);
    }

    public static void trackOtherError(String errorInfo) {
        logger.e(errorInfo);
        monitor().trackOtherError(errorInfo);
    }

    public static void trackLowSpace(IMonitor.SpaceType spaceType, long size) {
        logger.w("low space, " + spaceType + ":" + size);
        monitor().trackLowSpace(spaceType, (int) Math.min(Integer.MAX_VALUE, size));
    }

    public static void trackBundleInstallFail(String errorInfo, PluginInfo pluginInfo) {
        logger.e("bundle install fail:" + errorInfo + ", " + pluginInfo);
        monitor().trackBundleInstallFail(errorInfo, pluginInfo);
    }

    public static void trackDexOptError(String errorInfo, PluginInfo pluginInfo) {
        logger.e("dexopt error:" + errorInfo + ", " + pluginInfo);
        monitor().trackDexOptError(errorInfo, pluginInfo);
    }

    public static void trackHookFail(String errorInfo) {
        logger.e(errorInfo);
        monitor().trackHookFail(errorInfo);
    }

    public static void trackTraverseError(String errorInfo) {
        monitor().trackTraverseError(errorInfo);
    }

    public static void trackFileOperaFail(String errorInfo, Exception e) {
        logger.e(errorInfo, e);
        monitor().trackFileOperaFail(errorInfo, e);
    }

    public static void trackParsePackageFail(PluginInfo pluginInfo) {
        logger.e("parse package fail:" + pluginInfo);
        monitor().trackParsePackageFail(pluginInfo);
    }

    public static void trackClassNotFoundError(String errorInfo) {
        monitor().trackClassNotFoundError(errorInfo);
    }

    public static void trackResourceNotFoundError(int id) {
        monitor().trackResourceNotFoundError(id);
    }

    public static void reportError(String errorStr) {
        logger.e(errorStr);
        monitor().reportError(errorStr);
    }

    public static void reportException(String key, Throwable t) {
        logger.e(key, t);
        monitor().reportException(key, t);
    }
}
