/*
 * Checks whether the user is logged in and, if not, opens the login page through WdLogin. When a
 * Handler is passed, it is wrapped in a Messenger stored in LoginReceiver's static field, so that
 * the receiver can message it after login. goLoginReceiver hands any params to WdLogin first, then
 * chooses the login-page overload by request code.
 */
package com.jalnelix.android.wdb.business.common.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Messenger;

import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.wdb.business.common.login.LoginReceiver;
import com.jalnelix.login.WdLogin;

import java.io.Serializable;

public class LoginHelper {

    /**
     * Returns true only when already logged in; otherwise starts login and returns false, so the
     * caller must wait for the Handler message.
     */
    public static boolean checkLogin(Context context, Handler handler) {
        if (!AuthorityManager.isLogin(context)) {
            int type = LoginReceiver.LOGIN_CALLBACK_RECEIVER_TYPE_NO;
            if (handler != null) {
                type = LoginReceiver.LOGIN_CALLBACK_RECEIVER_TYPE_YES;
                // This static Messenger is shared with LoginReceiver and replaced by each later
                // call that passes a handler.
                LoginReceiver.messager = new Messenger(handler);
            }
            goLoginReceiver(context, type);
            return false;
        }
        return true;
    }

    /**
     * 可获取登录结果
     */
    public static void goLoginReceiver(Context context, int requestCode) {
        goLoginReceiver(context, null, requestCode);
    }

    /**
     * 可获取登录结果，且可以透传参数
     */
    public static void goLoginReceiver(Context context, Serializable params, int requestCode) {
        if (params != null) {
            WdLogin.getInstance().setParams(params);
        }

        // Only the YES code is forwarded to the login page; any other code opens the plain login
        // page, so no callback is asked for.
        if (requestCode == LoginReceiver.LOGIN_CALLBACK_RECEIVER_TYPE_YES) {
            WdLogin.getInstance().jumpToLoginPage(context, requestCode);
        } else {
            goLogin(context);
        }
    }


    public static void goLogin(Context context) {
        WdLogin.getInstance().jumpToLoginPage(context);
    }

}
