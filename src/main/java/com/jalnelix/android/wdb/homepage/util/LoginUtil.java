/*
 * Sends the user to login through the WdLogin singleton, optionally setting params first.
 */
package com.jalnelix.android.wdb.homepage.util;

import android.content.Context;
import android.os.Handler;
import android.os.Messenger;

import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.wdb.homepage.login.LoginReceiver;
import com.jalnelix.login.WdLogin;

import java.io.Serializable;

public class LoginUtil {
    /**
     * Returns true at once when logged in; otherwise it starts login and returns false. A non-null
     * handler switches the launch to LOGIN_REQUEST_CODE and is wrapped in a Messenger stored in
     * the static LoginReceiver.replyMessenger, replacing any earlier one.
     */
    public static boolean checkLogin(Context context, Handler handler) {
        if (!AuthorityManager.isLogin(context)) {
            int requestCode = -1;
            if (handler != null) {
                requestCode = RequestCodes.LOGIN_REQUEST_CODE;
                LoginReceiver.replyMessenger = new Messenger(handler);
            }
            jumpToLogin(context, requestCode);
            return false;
        }
        return true;
    }

    public static void jumpToLoginPage2(Context context) {
        WdLogin.getInstance().jumpToLoginPage(context);
    }

    public static void jumpToLogin(Context context, int requestCode) {
        jumpToLoginWithParams(context, null, requestCode);
    }

    public static void jumpToLoginWithParams(Context context, Serializable params, int requestCode) {
        if (params != null) {
            WdLogin.getInstance().setParams(params);
        }
        // Only LOGIN_REQUEST_CODE takes the request-coded launch; any other value, including the
        // -1 from checkLogin, goes through jumpToLoginPage2.
        if (requestCode == com.jalnelix.android.wdb.homepage.util.RequestCodes.LOGIN_REQUEST_CODE) {
            WdLogin.getInstance().jumpToLoginPage(context, requestCode);
        } else {
            LoginUtil.jumpToLoginPage2(context);
        }
    }
}
