package com.fenvolin.lib.im.notify.util;

import android.content.Context;

import com.fenvolin.lib.im.notify.ActivityLifecycle;

/**
 * 提示框与通知的时机
 */
public class NotifyUtil {

    /**
     * 应用在后台时不弹提示框
     */
    public static boolean isDialogSuppressed(Context context) {
        return !ActivityLifecycle.INSTANCE.isForeground();
    }
}
