package com.jalnelix.android.wdb.my.util;

import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.util.UserInfoUtil;

/**
 * The name the My page shows for a user; the rules are those of UserInfoUtil (nickname, else the
 * masked phone, else a name from the user id, and the logged-out text without a user).
 */
public final class NickNameUtil {
    private NickNameUtil() {
    }

    public static String getNickName(AuthorityManager.FenvolinUserInfo userInfo) {
        return UserInfoUtil.getNickName(userInfo);
    }
}
