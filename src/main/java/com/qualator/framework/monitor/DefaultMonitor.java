/*
 * Fallback IMonitor in which every callback has an empty body: load and wait times, install,
 * verify, hook, file and class-loading failures, and reported errors or exceptions are accepted
 * and dropped. Nothing is stored, logged or rethrown, so the caller's control flow does not depend
 * on which events it reports.
 */
package com.qualator.framework.monitor;

import android.content.Intent;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.bundle.PluginInfo;

/**
 * 默认实现的IMonitor，如果APP层不实现IMonitor接口，则默认实现
 */
@Export
public class DefaultMonitor implements IMonitor {
    @Override
    public void trackBundleLoadTime(long time) {
    }

    @Override
    public void trackWaitTime(String reason, long time, PluginInfo pluginInfo) {
    }

    @Override
    public void trackOtherError(String errorInfo) {
    }

    @Override
    public void trackLowSpace(SpaceType spaceType, int size) {
    }

    @Override
    public void trackBundleInstallFail(String errorInfo, PluginInfo pluginInfo) {
    }

    @Override
    public void trackDexOptError(String errorInfo, PluginInfo pluginInfo) {
    }

    @Override
    public void trackHookFail(String errorInfo) {
    }

    @Override
    public void trackTraverseError(String errorInfo) {
    }

    @Override
    public void trackVerifyFail(VerifyErrorType type, PluginInfo pluginInfo) {
    }

    @Override
    public void trackFileOperaFail(String errorInfo, Exception exception) {
    }

    @Override
    public void trackParsePackageFail(PluginInfo pluginInfo) {
    }

    @Override
    public void trackUpgradeFail(String oName, String nVersion) {
    }

    @Override
    public void trackInstallPatchFail(String errorInfo) {
    }

    @Override
    public void trackClassNotFoundError(String errorInfo) {
    }

    @Override
    public void trackResourceNotFoundError(int id) {
    }

    @Override
    public void trackServiceError(String errorInfo) {
    }

    /**
     * The intent is neither read nor altered.
     */
    @Override
    public void trackStartStubActivity(Intent intent) {
    }

    @Override
    public void reportError(String errorInfo) {
    }

    /**
     * The throwable is neither logged nor rethrown; it is discarded here.
     */
    @Override
    public void reportException(String errorInfo, Throwable exception) {
    }
}
