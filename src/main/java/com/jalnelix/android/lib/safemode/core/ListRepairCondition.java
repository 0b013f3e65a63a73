/*
 * Passes only when the current app version name, SDK level and device model each match the lists
 * stored in SafeModePrefs; a null or empty list places no limit on its field.
 */
package com.jalnelix.android.lib.safemode.core;

import com.jalnelix.android.lib.safemode.WDSafeMode;

import java.util.ArrayList;

import melrelor.safemode.SafeModeUtils;

/**
 * 按配置的app版本、sdk版本和设备型号判断是否需要修复，列表为空时视为不限定
 */
public class ListRepairCondition implements RepairCondition {

    @Override
    public boolean check() {
        ArrayList<String> appVersions = SafeModePrefs.getAppVersionList();
        ArrayList<String> sdkVersions = SafeModePrefs.getSdkVersionList();
        ArrayList<String> deviceModels = SafeModePrefs.getDeviceModelList();


        String appVersion = SafeModeUtils.getVersionName(WDSafeMode.getInstance().getApplication());
        // The SDK level is compared as text. With sdkVersions ["28","29"], appVersions empty and
        // deviceModels ["X"], a level-29 device passes only if its model is exactly "X".
        int sdkVersion = SafeModeUtils.getSdkVersion();
        String device = SafeModeUtils.getDeviceModel();


        // 版本号一致
        return (appVersions == null || appVersions.isEmpty() || appVersions.contains(appVersion))
                // sdkVersion命中
                && (sdkVersions == null || sdkVersions.isEmpty() || sdkVersions.contains(String.valueOf(sdkVersion)))
                // deviceModel命中
                && (deviceModels == null || deviceModels.isEmpty() || deviceModels.contains(device));
    }

}
