/*
 * Forwards an error to ConfigCenter's ReportCallback, if one is set, and swallows anything the
 * callback throws.
 */
package com.qualator.configcenter;

import android.content.Context;

class ErrorReporter {
    static void report(Context context, Throwable e) {
        try {
            // 交给上报回调处理
            if (ConfigCenter.getInstance().getReportCallBack() != null) {
                ConfigCenter.getInstance().getReportCallBack().onError(e);
            }
        } catch (Throwable ignored) {
        }
    }
}
