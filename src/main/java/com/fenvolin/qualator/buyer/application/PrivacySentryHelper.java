/*
 * Sets up the PrivacySentry library for the application and later switches it out of visitor mode.
 * Both methods print and swallow any Exception, so a failure never reaches the caller.
 */
package com.fenvolin.qualator.buyer.application;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.yl.lib.sentry.hook.PrivacyResultCallBack;
import com.yl.lib.sentry.hook.PrivacySentry;
import com.yl.lib.sentry.hook.PrivacySentryBuilder;
import com.yl.lib.sentry.hook.util.PrivacyLog;

public class PrivacySentryHelper {
    public static void initPrivacy(Application application) {
        try {
            PrivacyLog.Log.i("is VisitorModel " + NewUserChecker.getInstance(application.getApplicationContext()).isNewUser()
                    + " enableFileResult false");
            // Visitor mode is on for new users, and results are not written to a file. The watch
            // time is 30 minutes, which is 1,800,000 ms. Debug mode follows the FLAG_DEBUGGABLE
            // bit of the application flags.
            PrivacySentryBuilder builder = new PrivacySentryBuilder()
                    .configResultFileName("buyer_privacy")
                    .configVisitorModel(NewUserChecker.getInstance(application.getApplicationContext()).isNewUser())
                    .enableFileResult(false)
                    .configWatchTime(java.util.concurrent.TimeUnit.MINUTES.toMillis(30))
                    .syncDebug((application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                    .configResultCallBack(new PrivacyResultCallBack() {
                        @Override
                        public void onResultCallBack(String result) {
                            //隐私哨兵内部收集数据，可通过此方法获取数据自己处理
                        }
                    });
            PrivacySentry.Privacy.INSTANCE.init(application, builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records that the privacy prompt was shown, then closes visitor mode, in that order.
     */
    public static void updatePrivacyShow() {
        try {
            PrivacySentry.Privacy.INSTANCE.updatePrivacyShow();
            PrivacySentry.Privacy.INSTANCE.closeVisitorModel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
