package com.jalnelix.android.wdb.my.util;

import android.content.Context;
import android.os.Handler;

import com.jalnelix.android.wdb.search.util.LoginHelper2;
import com.jalnelix.login.WdLogin;

/**
 * Login checks of the My part. checkLoginOrJump is the app's LoginHelper2 check: true when logged
 * in, else it opens the login page (handing the handler on for the result) and returns false.
 */
public final class LoginJumper {
    private LoginJumper() {
    }

    public static boolean checkLoginOrJump(Context context, Handler handler) {
        return LoginHelper2.checkLoginOrJump(context, handler);
    }

    public static void openLoginPage(Context context) {
        WdLogin.getInstance().jumpToLoginPage(context);
    }

    public static void toLogin(Context context) {
        openLoginPage(context);
    }
}
