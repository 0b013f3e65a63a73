package com.jalnelix.android.lib.wdaccount.core.utils;

import android.app.Activity;

import com.jalnelix.android.lib.wdaccount.ACConfig;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACBaseActivity;

/**
 * WeChat login availability and the login pages' state when the user comes back to them.
 */
public class LoginStateUtils {

    public static boolean isWxInstalled() {
        return ACWxAuthUtils.isWxInstalled();
    }

    /**
     * WeChat login shows only when the app turned it on and WeChat is installed.
     */
    public static boolean isWxLoginEnabled() {
        return ACConfig.getInstance().isNeedWxLogin() && isWxInstalled();
    }

    public static boolean isWxLoginAvailable() {
        return isWxLoginEnabled();
    }

    /**
     * A WeChat authorisation left without an answer (the user came back by hand) leaves the page
     * waiting; coming back to the page ends that wait.
     */
    public static void checkState(Activity activity) {
        if (activity instanceof ACBaseActivity && !activity.isFinishing()) {
            ((ACBaseActivity) activity).dismissLoading();
        }
    }

    public static void onPageResume(Activity activity) {
        checkState(activity);
    }

    public static void onLoginPageResume(Activity activity) {
        checkState(activity);
    }
}
