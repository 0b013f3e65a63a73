package com.jalnelix.android.lib.wdaccount.community.util;

/**
 * 1 << 15 is 32768, so the request codes run from 32769 to 32774. They differ from each other and
 * fit in 16 bits. The string constants are storage keys for the last login type and the last
 * user's details.
 */
public class LoginConstants {

    /**
     * 密码登录 request code
     */
    public static final int pwdLoginRequestCode = (1 << 15) + 1;
    /**
     * 验证码登录 request code
     */
    public static final int smsLoginRequestCode = (1 << 15) + 2;
    /**
     * 一键登录 request code
     */
    public static final int oneClickRequestCode = (1 << 15) + 3;
    /**
     * 微信登录 request code
     */
    public static final int wechatRequestCode = (1 << 15) + 4;
    /**
     * QQ登录 request code
     */
    public static final int qqRequestCode = (1 << 15) + 5;
    /**
     * 微博登录 request code
     */
    public static final int weiboRequestCode = (1 << 15) + 6;



    /**
     * 上次用户使用的登录类型key
     */
    public static final String loginTypeKey = "community_login_type";
    /**
     * 上次登录用户手机号
     */
    public static final String lastUserPhoneKey = "last_user_phone";
    /**
     * 上次登录用户用户名
     */
    public static final String lastUserNameKey = "last_user_name";
    /**
     * 上次登录用户头像
     */
    public static final String lastUserHeadKey = "last_user_head";

}
