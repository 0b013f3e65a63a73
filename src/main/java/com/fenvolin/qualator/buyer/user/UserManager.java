package com.fenvolin.qualator.buyer.user;

import android.content.Context;

/**
 * Login state and the logged-in buyer, for the pages that take them from this package.
 */
public class UserManager {

    private UserManager() {
    }

    public static boolean isLoggedIn(Context context) {
        return com.fenvolin.qualator.buyer.account.UserManager.isLogin(context);
    }

    public static UserInfo getUserInfo(Context context) {
        return com.fenvolin.qualator.buyer.account.UserManager.fill(new UserInfo(), context);
    }

    public static UserInfo getUser(Context context) {
        return getUserInfo(context);
    }
}
