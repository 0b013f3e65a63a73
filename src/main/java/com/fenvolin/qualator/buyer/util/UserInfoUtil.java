/*
 * Picks the display name for the current user: the not-logged-in string when logged out or when
 * userInfo is null. Otherwise it uses the nickname, then a phone number masked in the middle, then
 * a fixed prefix plus the last six chars of the user id, and else "".
 */
package com.fenvolin.qualator.buyer.util;

import android.text.TextUtils;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.login.WdLogin;

public class UserInfoUtil {
    public static String getNickName(AuthorityManager.FenvolinUserInfo userInfo){
        String nickName = "";

        if (!WdLogin.getInstance().isLogin()){
            nickName = AppUtil.getAppContext().getResources().getString(R.string.wdb_unlogin);
        }else if (userInfo == null){
            nickName = AppUtil.getAppContext().getResources().getString(R.string.wdb_unlogin);
        }else{
            nickName = userInfo.loginResponse.info.nickName;

            //nickName 规则 1.有nickName的直接使用 2.没有nickName的使用手机号码 3.没有手机号的使用userId 4.userId也没有则为空

            if (TextUtils.isEmpty(nickName)){
                String phoneNumber = userInfo.loginResponse.user.phone;
                if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() >= 11){
                    // Keeps the first 3 chars and everything from index 7, so an 11-digit number
                    // shows its first 3 digits, "****", then its last 4.
                    nickName = phoneNumber.substring(0, 3)+"****"+phoneNumber.substring(7, phoneNumber.length());
                }else{
                    String userId = userInfo.loginResponse.userId;
                    // Ids shorter than 6 chars give ""; "1234567" gives the prefix plus "234567".
                    if (!TextUtils.isEmpty(userId) && userId.length() >=6){
                        //截取最后6位 拼接在前缀后面
                        nickName = "示例用户" + userId.substring(userId.length() - 6, userId.length());
                    }else{
                        nickName = "";
                    }
                }
            }
        }

        return nickName;
    }
}
