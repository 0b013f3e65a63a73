/*
 * Builds "@" plus the nickname of the logged-in account, returning an empty string when logged out
 * and consulting user info when login info has no nickname.
 */
package com.jalnelix.android.lib.media.ugckit.utils;

import android.text.TextUtils;

import com.jalnelix.android.lib.wdaccount.export.ACHelper;

public class NicknameUtils {

    public static String getAtNickname(){
        if(!ACHelper.isLogin()){
            return "";
        }

        String nickname = ACHelper.loadLoginInfo().getNickname();

        if(TextUtils.isEmpty(nickname)){
//            兼容两种方式取nickname，以上取不到就用下面的
            nickname = ACHelper.loadUserInfo().getNickname();
        }
        return "@"+nickname;
    }
}
