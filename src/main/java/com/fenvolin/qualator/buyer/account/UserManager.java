package com.fenvolin.qualator.buyer.account;

import android.content.Context;
import android.text.TextUtils;

/**
 * Whether a buyer is logged in, and who, read from {@link AccountStore}.
 */
public class UserManager {

    private UserManager() {
    }

    /** Logged in: a stored user id that is not a guest's. */
    public static boolean isLogin(Context context) {
        AccountStore.AccountInfo info = AccountStore.getAccountInfo(context);
        return !TextUtils.isEmpty(AccountStore.getUserId(context)) && !info.guest;
    }

    public static boolean isLoggedIn(Context context) {
        return isLogin(context);
    }

    public static String getUserId(Context context) {
        return AccountStore.getUserId(context);
    }

    public static UserInfo getUserInfo(Context context) {
        return fill(new UserInfo(), context);
    }

    /** Copies the stored account into user. */
    public static <T extends UserInfo> T fill(T user, Context context) {
        AccountStore.AccountInfo info = AccountStore.getAccountInfo(context);
        user.userId = AccountStore.getUserId(context);
        user.buyerId = user.userId;
        user.uss = info.kduss;
        user.userName = info.name;
        user.nickname = info.name;
        user.phone = info.phoneNumber;
        user.telephone = info.phoneNumber;
        user.cellphone = info.phoneNumber;
        return user;
    }
}
