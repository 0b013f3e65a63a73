package com.fenvolin.qualator.buyer.qiyu;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.YSFUserInfo;

/**
 * Starts the Qiyu customer-service SDK and keeps its user in step with the app's login. The app
 * key of the customer-service account is the manifest meta-data {@link #APP_KEY_META}; without it
 * the SDK does not start. A user set before the start is handed over once it has started.
 */
public final class QiYuManager {

    static final String APP_KEY_META = "qiyu.app_key";

    private static YSFOptions options;
    private static boolean sdkStarted;
    private static String userId = "";

    private QiYuManager() {
    }

    /** Prepares the SDK options once; the SDK itself starts later in initQiYuSdk. */
    public static synchronized void initQiYuConfig(Application application) {
        if (options == null) {
            options = new YSFOptions();
        }
    }

    public static synchronized void initQiYuSdk(Application application) {
        if (sdkStarted) {
            return;
        }
        initQiYuConfig(application);
        sdkStarted = Unicorn.init(application, readAppKey(application), options, new QiyuImageLoader(application));
        if (sdkStarted) {
            applyUser();
        }
    }

    /** An empty id means nobody is logged in. */
    public static synchronized void setUserInfo(String uid) {
        userId = uid == null ? "" : uid;
        if (sdkStarted) {
            applyUser();
        }
    }

    public static synchronized void logout() {
        userId = "";
        if (sdkStarted) {
            Unicorn.logout();
        }
    }

    private static void applyUser() {
        if (TextUtils.isEmpty(userId)) {
            Unicorn.logout();
            return;
        }
        YSFUserInfo info = new YSFUserInfo();
        info.userId = userId;
        Unicorn.setUserInfo(info);
    }

    private static String readAppKey(Application application) {
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            return meta == null ? null : meta.getString(APP_KEY_META);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
