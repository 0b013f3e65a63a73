/*
 * Reports whether the process that hosts the service class from
 * TbsDexOptService.getExpectedRealRunnerClass is running. The process name is looked up from the
 * package manager on first use and cached in a static field. The running-process list is then read
 * through PrivacyProxyCall and matched by exact name.
 */
package com.jalnelix.android.wdb.webview;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.util.List;

/**
 * 检测dex2oat服务进程是否在运行
 */
public class TbsDex2OatWatcher {

    /**
     * Written only with a non-null name, so a failed lookup is retried on the next call.
     */
    private static String sPatchServiceProcessName;

    private TbsDex2OatWatcher() {
    }

    /**
     * Returns the process name declared for the service component; flags 0 requests no extra
     * metadata, and any lookup failure yields null.
     */
    private static String getServiceProcessName(Context context, Class<? extends Service> service) {
        PackageManager pm = context.getPackageManager();
        final ComponentName cn = new ComponentName(context, service);
        ServiceInfo serviceInfo;
        try {
            serviceInfo = pm.getServiceInfo(cn, 0);
        } catch (Throwable t) {
            // e.g. className not exist
            return null;
        }

        return serviceInfo.processName;
    }

    public static String getDex2oatServiceName(Context context){
        if (sPatchServiceProcessName != null) {
            return sPatchServiceProcessName;
        }

        String processName = getServiceProcessName(context, TbsDexOptService.getExpectedRealRunnerClass());
        if (processName == null) {
            return null;
        }

        sPatchServiceProcessName = processName;
        return sPatchServiceProcessName;
    }

    /**
     * Returns false when the name is unknown, the process list is null, no process matches, or any
     * exception or error occurs while querying.
     */
    public static boolean isDex2oatServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String name = getDex2oatServiceName(context);
        if (name == null){
            return false;
        }

        try {
            List<ActivityManager.RunningAppProcessInfo> processInfoList = PrivacyProxyCall.Proxy.getRunningAppProcesses(manager);
            if (processInfoList == null) {
                return false;
            }

            for (ActivityManager.RunningAppProcessInfo info : processInfoList) {
                // Exact name comparison with the declared service process name.
                if (info.processName.equals(name)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            Log.w("TbsDex2OatWatcher", "isDex2OatServiceRunning Exception: " + e.toString());
            return false;
        } catch (Error e) {
            Log.w("TbsDex2OatWatcher", "isDex2OatServiceRunning Error: " + e.toString());
            return false;
        }
    }
}
