/*
 * Turns update events into flat string maps for the monitoring adaptee. Each public method maps
 * its source, a download record or an update response, into the twelve report fields, filling
 * unused ones with empty strings. report then adds the SDK version and network state, and upload
 * hands the map to the monitor unless debug mode is on.
 */
package com.jalnelix.wdupdate.lib.util;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.jalnelix.wdupdate.lib.WdUpdate;
import com.jalnelix.wdupdate.lib.download.DownloadInfo;
import com.jalnelix.wdupdate.lib.update.UpdateResponse;

import java.util.Map;

public class UpdateStatReporter {
    public static final String monitorTypeAuto = "0";
    public static final String monitorTypeManual = "1";
    public static final String monitorTypeReserved = "2";
    private static final String statusNone = "0";
    private static final String statusDone = "1";

    public static void reportDownload(DownloadInfo info, boolean isDownloadSuccess, String getApkTime){
        if (info == null) return;
        // A failed download is reported with status "0"; a successful one uses whatever stat the
        // download info carries.
        String status = isDownloadSuccess ? info.getUpdateStat() : statusNone;
        report(info.apkVersion, monitorTypeAuto, status, String.valueOf(info.updateType),
                info.apkUrl, info.patchUrl, info.finalUrl, getApkTime, info.msg, String.valueOf(info.isSilent),
                String.valueOf(info.apkSize), String.valueOf(info.patchSize));
    }

    //检测更新出错
    public static void reportCheckError(UpdateResponse response, String errorMsg){
        // Nothing is reported without a response or with an empty error message.
        if (response == null || TextUtils.isEmpty(errorMsg)) return;
        report(response.versionName, monitorTypeAuto, statusNone, String.valueOf(response.updateType),
                response.apkUrl, response.patchUrl, "","", errorMsg, "",
                String.valueOf(response.apkSize), response.patchSize);
    }


    public static void reportManualStatus(UpdateResponse response, String status){
        if (response == null || TextUtils.isEmpty(status)) return;
        // Manual reports pass the caller's status through unchanged and use monitor type "1"; a
        // null response or empty status drops the report.
        report(response.versionName, monitorTypeManual, status, String.valueOf(response.updateType),
                response.apkUrl, response.patchUrl, "", "", "", "",
                String.valueOf(response.apkSize), String.valueOf(response.patchSize));
    }

    private static void report(String versionName, String monitorType, String status, String updateType,
                                     String originalApkUrl, String patchUrl, String finalUrl, String apkGetTime,
                                     String errorMsg, String isAutoDown, String apkSize, String patchSize){
        // Fourteen keys are put, so a capacity of 15 avoids growing the map.
        ArrayMap<String, String> params = new ArrayMap<>(15);
        params.put("apkVersion", versionName);
        params.put("monitorType", monitorType);
        params.put("status", status);
        params.put("updateType", updateType);
        params.put("originalApkUrl", originalApkUrl);
        params.put("patchUrl", patchUrl);
        params.put("finalUrl", finalUrl);
        params.put("apkGetTime", apkGetTime);
        params.put("errorMsg", errorMsg);
        params.put("isAutoDown", isAutoDown);
        params.put("apkSize", apkSize);
        params.put("patchSize", patchSize);
        params.put("sdkVersion", "WdUpdate3.1.13");
        // "1" only when the active network is Wi-Fi; mobile data and no network both give "0".
        params.put("netStat", UpdateUtil.isWifiConnected() ? "1" : "0");
        upload(params);
    }

    //非调试模式下才上报
    private static void upload(Map<String, String> paramsMap) {
        // Outside debug mode the adaptee manager and its monitor adaptee are used without null
        // checks, so both must be set on the WdUpdate instance.
        if (!WdUpdate.getInstance().isDebug()) {
            WdUpdate.getInstance().getAdapteeManager().getMonitorAdaptee().report(paramsMap);
        }
    }
}
