/*
 * Wraps TurboDex to switch dex2oat on or off and to report whether this is the first start since
 * the app version changed. The first-start check compares the current app version with the one
 * stored in a "<package>_oat" preferences file and caches the answer for the process.
 * onFirstStarted writes the current version from the main process only, so a later process start
 * with the same version is no longer a first start. init disables dex2oat only on Dalvik and only
 * on a first start, and reports a failure to MonitorHelper.
 */
package com.qualator.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnelix.android.lib.turbodex.TurboDex;
import com.qualator.framework.Framework;
import com.qualator.framework.install.HostRuntimeArgs;
import com.qualator.framework.monitor.MonitorHelper;

public final class ARTRuntimeUtil {
    private final static ZLogger logger = ZLogger.getDefaultLogger();

    /**
     * null means not yet computed; once set, it is never refreshed, so onFirstStarted does not
     * change the answer within the same process.
     */
    private static volatile Boolean sIsFirstStartUp;

    private ARTRuntimeUtil() {

    }

    public static void init(Context context) {
        TurboDex.setDebugMode(false);
        if (isFirstStartUp(context)) {
            // On ART, init changes nothing; only Dalvik has dex2oat disabled, and a failed call is
            // reported.
            if (!TurboDex.isArt()) {
                if (!TurboDex.setDex2oatDisabled(context, true)) {
                    MonitorHelper.trackHookFail("invoke turboDex on dalvik failure, please check this device.");
                }
            }
        }
        String sdkVersion = TurboDex.getSdkVersion();
        logger.d("TurboDex SDK Version:" + sdkVersion);
    }

    /**
     * 这个方法主要是给入口一个开关.
     *
     * @return true:设置成功
     */
    public static boolean setIsDex2oatEnabled(boolean enable) {
        // The enable flag is inverted because TurboDex takes a "disabled" flag; the failure
        // message depends on whether the runtime is ART.
        boolean res = TurboDex
                .setDex2oatDisabled(Framework.appContext(), !enable);
        if (!res) {
            if (TurboDex.isArt()) {
                MonitorHelper.trackHookFail("invoke turboDex on art failure, please check this device.");
            } else {
                MonitorHelper.trackHookFail("invoke turboDex on dalvik failure, please check this device.");
            }
        }
        return res;
    }

    /**
     * @return true:当前的模式是:允许oat
     */
    public static boolean isDex2oatEnabled() {
        // Inverts TurboDex's disabled state, so true means oat compilation is allowed.
        return !TurboDex
                .isDex2oatDisabled(Framework.appContext());
    }

    /**
     * @return true:当前是ART模式
     */
    public static boolean isVMArt() {
        return TurboDex.isArt();
    }

    /**
     * @return true:第一次启动
     */
    public static boolean isFirstStartUp(Context context) {
        if (sIsFirstStartUp != null) {
            return sIsFirstStartUp.booleanValue();
        }
        String lastVersion = getSharedPreferences(context).getString("lastVersion", "");
        // True when the stored version differs from the current one, e.g. stored version 1 and
        // current version 2 gives a first start.
        sIsFirstStartUp = !ZUtil.getAppVersion(context).equals(lastVersion);
        return sIsFirstStartUp;
    }

    public static void onFirstStarted(Context context) {
        if (!ZUtil.isInMainProcess(HostRuntimeArgs.mApplication)) {
            return;
        }
        // commit writes synchronously, so the version is on disk before this returns.
        getSharedPreferences(context).edit().putString("lastVersion", ZUtil.getAppVersion(context)).commit();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // MODE_MULTI_PROCESS lets other processes of the app read the same "_oat" file.
        return context.getSharedPreferences(context.getPackageName() + "_oat", Context.MODE_MULTI_PROCESS);
    }
}
