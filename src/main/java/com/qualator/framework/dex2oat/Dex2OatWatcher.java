package com.qualator.framework.dex2oat;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 查询 {@link Dex2OatService} 是否在运行。
 */
public final class Dex2OatWatcher {

    private Dex2OatWatcher() {
    }

    public static boolean isDex2oatServiceRunning(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> services = am == null ? null : am.getRunningServices(Integer.MAX_VALUE);
            if (services == null) {
                return false;
            }
            String serviceName = Dex2OatService.class.getName();
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service != null && serviceName.equals(info.service.getClassName())
                        && context.getPackageName().equals(info.service.getPackageName())) {
                    return true;
                }
            }
        } catch (Throwable e) {
            // 查询失败视为未运行
        }
        return false;
    }
}
