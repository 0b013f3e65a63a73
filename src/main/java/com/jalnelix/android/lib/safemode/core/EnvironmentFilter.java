/*
 * Decides whether repairs apply on this device by checking the app version name, SDK level and
 * device model against the lists from RepairRules. A null or empty list allows every value, and
 * all three checks must pass.
 */
package com.jalnelix.android.lib.safemode.core;

import com.jalnelix.android.lib.safemode.WDSafeMode;

import framework.safemode.SafeModeTools;

import java.util.ArrayList;

/**
 * 环境过滤器 默认
 *
 */
public class EnvironmentFilter implements RepairGate {

    @Override
    public boolean matches() {
        ArrayList<String> appVersions = RepairRules.getAppVersions();
        ArrayList<String> sdkVersions = RepairRules.getSdkVersions();
        ArrayList<String> deviceModels = RepairRules.getDeviceModels();

        String appVersion = SafeModeTools.getAppVersionName(WDSafeMode.getInstance().getApplication());
        int sdkVersion = SafeModeTools.getSdkVersion();
        String deviceModel = SafeModeTools.getDeviceModel();

        boolean appVersionEnabled = appVersions == null || appVersions.isEmpty() || appVersions.contains(appVersion);
        // The SDK level is turned into a string because the list holds strings, so level 30
        // matches only the entry "30".
        boolean sdkVersionEnabled = sdkVersions == null || sdkVersions.isEmpty() || sdkVersions.contains(String.valueOf(sdkVersion));
        boolean deviceModelEnabled = deviceModels == null || deviceModels.isEmpty() || deviceModels.contains(deviceModel);

        return appVersionEnabled && sdkVersionEnabled && deviceModelEnabled;
    }
}
