package com.jalnelix.android.wdb.wdbupdate;

import android.content.Context;

import com.jalnelix.android.lib.ut.core.manager.AppStatusManager;

/**
 * 检测app是否位于前台.
 *
 */
public class AppForegroundChecker  {

    /**
     * Return whether the app is in foreground
     *
     * @param context
     * @return
     */
    public static boolean isForeground(Context context) {
        // The context is not used; foreground state comes from AppStatusManager.
        return AppStatusManager.getInstance().isApplicationForeground();
    }
}
