/*
 * Builds broadcast action strings that embed the host package name between a fixed prefix and an
 * action suffix, so each app using this library gets its own actions.
 */
package com.jalnelix.android.lib.wdaccount.core.utils;

import android.content.Context;

import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;

public class BroadcastActions {
    public static String getExitAllPagesAction(Context context){
        // Only this action falls back to the passed context when ACCoreConfig has no application
        // context. The other actions need that context to be set.
        return "com.jalnelix.android.lib.wdaccount."+(ACCoreConfig.getInstance().getAppContext()==null?context:ACCoreConfig.getInstance().getAppContext()).getPackageName()+".EXIT_ALL_PAGES";
    }

    public static String getModifyPasswordSuccessAction(){
        return "com.jalnelix.android.lib.wdaccount."+ACCoreConfig.getInstance().getAppContext().getPackageName()+".ACTION_MODIFY_PASSWORD_SUCCESS";
    }

    public static String getLoginSuccessAction() {
        return "com.jalnelix.android.lib.wdaccount."+ACCoreConfig.getInstance().getAppContext().getPackageName()+".ACTION_LOGIN_SUCCESS";
    }

    public static String getLogoutSuccessAction() {
        return "com.fenvolin.android.lib.wdaccount."+ACCoreConfig.getInstance().getAppContext().getPackageName()+".ACTION_LOGOUT_SUCCESS";
    }

    public static String getLogoutFailedAction() {
        return "com.fenvolin.android.lib.wdaccount."+ACCoreConfig.getInstance().getAppContext().getPackageName()+".ACTION_LOGOUT_FAILED";
    }
}
