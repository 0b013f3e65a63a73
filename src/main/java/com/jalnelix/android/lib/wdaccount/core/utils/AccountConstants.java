/*
 * Holds shared constants: salts, error codes, the preference keys under which account data is
 * stored, and two numeric settings.
 */
package com.jalnelix.android.lib.wdaccount.core.utils;

public class AccountConstants {

    //salt
    public static final String SIGN_SALT = "<SIGN_SALT>";
    public static final String PASSWORD_SALT = "<PASSWORD_SALT>";

    //网络错误
    public static final int ERROR_CODE_NETWORK = -1000000;

    //服务端返回的json格式解析错误
    public static final int ERROR_CODE_SERVER = -1000001;

    //未登录
    public static final int ERROR_CODE_NOT_LOGIN = -2000000;

    //登录已过期
    public static final int ERROR_CODE_LOGIN_EXPIRED = -2000001;

    //图片验证码
    public static final int ERROR_CODE_CAPTCHA_REQUIRED = 420013;
    //密码错误
    public static final int ERROR_CODE_PASSWORD_WRONG = 420014;
    //账号被锁定
    public static final int ERROR_CODE_ACCOUNT_LOCKED = 420064;

    //未知错误
    public static final int ERROR_CODE_UNKNOWN = -3000000;

    //sharedPreference key
    public static final String SP_KEY_LOGIN_INFO = "sp_key_wdaccount_login_info_str";
    /**
     * Each key names one entry in shared preferences. Renaming a key leaves the value saved under
     * the old name unread.
     */
    public static final String SP_KEY_ACCOUNT_INFO = "sp_key_wdaccount_account_info_str";
    public static final String SP_KEY_PWD_CONFIG = "sp_key_wdaccount_pwd_config";
    public static final String SP_KEY_CONFIGURE_INFO = "sp_key_wdaccount_configure_info";
    public static final String SP_KEY_LOGIN_PROBLEM_WEB = "sp_key_wdaccount_login_problem_web";
    public static final String SP_KEY_CANCEL_PHONE_WEB = "sp_key_wdaccount_cancel_phonenum_web";

    public static final int DEFAULT_LIMIT = 50;
    public static final int FLAG_ENABLED = 1;

}
