// Stand-in for the JiGuang core SDK (one-click phone verification is a sign-in service not rebuilt here).
package cn.jiguang.api;

import android.content.Context;

public class JCoreInterface {

    private static boolean wakeEnable = true;

    public static void setWakeEnable(Context context, boolean enable) {
        wakeEnable = enable;
    }
}
