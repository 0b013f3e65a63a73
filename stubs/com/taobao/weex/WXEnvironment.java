// Stand-in for the Weex engine (com.taobao.weex), which can't run here: the app's environment.
package com.taobao.weex;

import android.app.Application;
import android.content.pm.ApplicationInfo;

public class WXEnvironment {
    static Application sApplication;

    public static boolean isApkDebugable() {
        return sApplication != null && (sApplication.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static Application getApplication() {
        return sApplication;
    }
}
