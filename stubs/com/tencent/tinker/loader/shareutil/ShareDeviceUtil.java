// Stand-in for Tinker's ShareDeviceUtil (com.tencent.tinker.loader.shareutil), absent from the served tinker 1.9.14: the app's version.
package com.tencent.tinker.loader.shareutil;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ShareDeviceUtil {
    /** The app's versionName, or "" when it can't be read. */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
