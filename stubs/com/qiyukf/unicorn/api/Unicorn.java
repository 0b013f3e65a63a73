// Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn): no service to reach here; it keeps the state the app sets.
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.text.TextUtils;

public final class Unicorn {

    private static volatile boolean initialized;
    private static volatile YSFUserInfo userInfo;

    private Unicorn() {
    }

    /** Starts only with an app key; true when started. */
    public static boolean init(Context context, String appKey, YSFOptions options, UnicornImageLoader imageLoader) {
        initialized = context != null && !TextUtils.isEmpty(appKey);
        return initialized;
    }

    /** The customer-service user; false before init. */
    public static boolean setUserInfo(YSFUserInfo info) {
        if (!initialized) {
            return false;
        }
        userInfo = info;
        return true;
    }

    public static void logout() {
        userInfo = null;
    }
}
