/*
 * Forwards exceptions caught during config requests to Bugly crash reporting under a fixed scene
 * tag, swallowing any failure of the reporting itself.
 */
package com.fenvolin.weishop.configcenter;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

class ConfigCenterCrashReporter {
    private static final int CRASH_REPORTER_TAG = 89729;

    static void reportException(Context context, Throwable e) {
        try {
            CrashReport.setUserSceneTag(context, CRASH_REPORTER_TAG);
            CrashReport.postCatchedException(e);
        } catch (Throwable ignored) {
            // 上报失败不影响正常逻辑
        }
    }

}
