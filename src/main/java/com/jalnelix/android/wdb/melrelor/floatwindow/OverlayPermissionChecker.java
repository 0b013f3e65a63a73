/*
 * Checks the draw-over-other-apps permission in two ways: through Settings.canDrawOverlays, and by
 * calling AppOpsManager.checkOp reflectively for this package.
 */
package com.jalnelix.android.wdb.melrelor.floatwindow;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.provider.Settings;

import java.lang.reflect.Method;

public class OverlayPermissionChecker implements FloatPermissionApi {


    /**
     * Settings.canDrawOverlays exists only from API 23, so callers on older releases must not
     * reach it.
     */
    public boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context);
    }


    /**
     * Returns false whenever reflection or the call fails, because the exception is swallowed and
     * res keeps its initial value.
     */
    public boolean checkOverlayOp(Context context) {
        boolean res = false;
        try {
            Context mContext;
            mContext = context.getApplicationContext();
            AppOpsManager mgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class<?>[] types = new Class<?>[3];
            types[0] = int.class;
            types[1] = int.class;
            types[2] = String.class;
            // getMethod finds only public methods, so the (int, int, String) signature has to
            // match exactly.
            Method checkOp = AppOpsManager.class.getMethod("checkOp", types); // 只能用getMethod invoke public方法
            // Only MODE_ALLOWED counts as granted; any other mode returned gives false.
            int mode = (int) checkOp.invoke(mgr, 24, Binder.getCallingUid(), mContext.getPackageName());
            res = (mode == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * 权限相关的方法
     */
    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public boolean requestPermission(Context context) {
        return false;
    }

    @Override
    public boolean hasPermission(Context context) {
        return false;
    }
}
