/*
 * Starts uploads of cached logs when a connectivity broadcast arrives and Wi-Fi or mobile data is
 * connected. Only the main process starts them, and the crash upload only while the crash switch
 * is open.
 */
package com.fenvolin.lib.analysis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvolin.lib.analysis.util.CommonUtil;
import com.fenvolin.lib.statistics.AppContextHolder;

public class ConnectBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	// Ignores broadcasts until AppContextHolder.context is set, since the process check below
    	// reads it.
    	if(AppContextHolder.context == null || intent == null) {
    		return;
    	}
    	CommonUtil.mLogger.d("ConnectBroadcastReceiver onReceive " + intent.getAction());
    	ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	// 设备可能不支持某种网络类型，此时getNetworkInfo返回null
    	NetworkInfo wifiInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	NetworkInfo mobileInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;
        NetworkInfo.State gprs = mobileInfo != null ? mobileInfo.getState() : null;
        // One connection type in the CONNECTED state is enough; a type the device lacks has a null
        // state and just fails its half of the test.
        if ((wifi != null && NetworkInfo.State.CONNECTED == wifi) || (gprs != null && NetworkInfo.State.CONNECTED == gprs)) {
        	//网络可用时，上报各类缓存日志
        	CommonUtil.mLogger.d("ConnectBroadcastReceiver onReceive net is available");
            // In any other process the broadcast is only logged.
            if (CommonUtil.isCurrentMainProcess(AppContextHolder.context)) {
                //crash
                if (StatisticsConfigManager.isCrashSwitchOpen()) {
                    CrashHandler.getInstance().reportUserLog(false);
                }
                // The general, APM and basic uploads run whatever the crash switch says, each with
                // reportUserLog(false).
                ReportHelper.getInstance().reportUserLog(false);
                APMReportHandler.getInstance().reportUserLog(false);
                BasicLogReportHelper.getInstance().reportUserLog(false);
            }
        }
    }
}
