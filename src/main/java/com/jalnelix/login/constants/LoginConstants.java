/*
 * Collects the login module's shared strings and codes: broadcast action names, intent and
 * response data keys, preference keys, result codes, and SSO and H5 router hosts and paths. Code
 * that writes a value and code that reads it therefore use identical text. Several action names
 * end with the host app's name, giving each app its own action string.
 */
package com.jalnelix.login.constants;

import com.jalnelix.login.WdLogin;

/**
 * The app-suffixed action names are built once, when this class is first initialized, so
 * WdLogin.getInstance() must already return its app name by then; a later change to that name does
 * not reach these constants.
 */
public class LoginConstants {
    // 登录注册 action
    public static final String ACTION_LOGIN_OR_REGISTER = "login_or_register_finish_" + WdLogin.getInstance().getAppName();
    // 注销登录 action
    public static final String ACTION_LOGOUT = "logout_finish_" + WdLogin.getInstance().getAppName();
    //微信登录 action
    public static final String ACTION_WE_CHAT_LOGIN = "wd_action_we_chat_login" + WdLogin.getInstance().getAppName();

    //finsh 所有的 login 模块下的 activity
    public static final String ACTION_FINISH_ALL_PAGES = "action_finish_all_pages";

    // 登录注册定向 action
    public static final String ACTION_REDIRECT = "common_redirect_" + WdLogin.getInstance().getAppName();
    /**
     * Unlike the suffixed actions, this and ACTION_FINISH_ALL_PAGES carry no app name, so every
     * app uses the same text.
     */
    public static final String BROADCAST_WITHOUT_MAIN = "broadcast_without_main";

    public static final String JALNELIX_LOGIN_CAT = "com.jalnelix.login.cat";

    // 登录注册响应码
    public static final int LOGIN_OR_REGISTER_SUCCESS = 1;
    public static final int LOGIN_OR_REGISTER_FAIL = 2;
    public static final int LOGOUT_SUCCESS = 3;
    public static final int LOGOUT_FAIL = 4;
    public static final int USER_CANCEL = 5;
    /**
     * Result codes run from 1 to 5; switching login uses 100, outside that run.
     */
    public static final int USER_SWITCH_LOGIN = 100;

    // 登录注册响应数据
    public static final String LOGIN_RESPONSE = "login_response";

    /**
     * COUNTRY_CODE and STATUS_CODE share the key text "code", so one container cannot hold both
     * under separate keys.
     */
    public static final String COUNTRY_CODE = "code";
    public static final String USER_PHONE = "number";
    public static final String IS_LOGIN = "isLogin";
    public static final String IS_FREQUENTLY = "isFrequently";
    public static final String GRT_CHECK_CODE_ERROR_MSG = "checkCodeErrorMsg";

    public static final String STATUS_CODE = "code"; //返回值的code码字段
    public static final String USER_ID = "userID";
    public static final String SELLER_ID = "wduserID";
    public static final String SESSION = "session";
    public static final String KDUSS = "kduss";
    public static final String WDUSS = "wduss";

    public static final String FAIL_STATUS = "status";

    /**
     * Gender values are the strings "1" and "2", not integers.
     */
    public static final String GENDER_MALE = "1";
    public static final String GENDER_FEMALE = "2";

    public static final String PASSWORD = "password";
    public static final String SERVICE_URL = "serviceUrl";

    public static final String PREFERENCE_USER_PHONE_NUMBER = "user_phone_number";
    public static final String PREFERENCE_USER_PHONE_CODE = "user_phone_code";
    public static final String PREFERENCE_SWITCH_COOKIE = "switch_cookie_in_x5";

    public static final String PIC_CODE = "pic_code";

    public static final String RISKY_CONTROL_URL = "https://sso.vendorshop.example/login/verify.php";

    /**
     * Production, daily and pre logout hosts; the logout path is kept as a separate constant.
     */
    public static final String URL_ROUTER_LOGOUT_HOST = "sso.vendorshop.example";
    public static final String URL_ROUTER_LOGOUT_DAILY_HOST = "sso-daily.test.vendorshop.example";
    public static final String URL_ROUTER_LOGOUT_PRE_HOST = "sso-pre.test.vendorshop.example";
    public static final String URL_ROUTER_LOGOUT_PATH = "/user/logout";

    public static final String URL_ROUTER_LOGIN_HOST = "h5.vendorshop.example";
    /**
     * Two forms of the login page path, the bare directory and its index.html, plus the reset page
     * path.
     */
    public static final String URL_ROUTER_LOGIN_PATH_1 = "/m/login/";
    public static final String URL_ROUTER_LOGIN_PATH_2 = "/m/login/index.html";
    public static final String URL_ROUTER_RESET_PATH = "/m/login/forget/index.html";

    // 北京登录路由
    public static final String BJ_URL_ROUTER_LOGIN_PATH = "/login/index.php";

    public static final String REDIRECT = "redirect";
    public static final String FORCE_TO_RESET = "force_to_reset";

    public static final String PARAM = "param";
    public static final String PARAM_TYPE = "param_type";
    public static final String REQ_CODE = "req_code";

    /**
     * Launch modes are strings: "0" for normal, "1" for WeChat.
     */
    public static final String NORMAL_LAUNCH_MODE = "0";
    public static final String WECHAT_LAUNCH_MODE = "1";
}
