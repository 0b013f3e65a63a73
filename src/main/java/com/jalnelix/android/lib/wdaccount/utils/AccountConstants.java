/*
 * Holds the account module's shared constants: integer result codes, login-type and scene values,
 * keys for passing parameters between pages and components, input rules for passwords and for
 * phone and name fields, and page identifiers. It also builds H5 page addresses. The login help,
 * logoff and password-change addresses take their host from the environment reported by ACConfig,
 * read again at each call. The DIY page, agreement, privacy and FAQ addresses use fixed hosts.
 * Every member is static, and no result is cached.
 */
package com.jalnelix.android.lib.wdaccount.utils;

import android.text.InputFilter;

import com.jalnelix.android.lib.wdaccount.ACConfig;
import com.jalnelix.android.lib.wdaccount.core.utils.ACEnv;

/**
 * 账号常量定义
 *
 */
public class AccountConstants {

    /**
     * The codes mix five- and six-digit values with no ordering between them, so matching must use
     * the exact constant rather than a numeric range.
     */
    public static final int CODE_PASSWORD_RESET = 91108;
    public static final int CODE_CAPTCHA_REQUIRED= 420005;
    public static final int CODE_SMS_CODE_WRONG = 420006;
    public static final int CODE_PHONE_UNBOUND = 420007;
    public static final int CODE_LOGIN_EXPIRED = 420008;
    public static final int CODE_DEVICE_VERIFY = 420009;
    public static final int CODE_SESSION_INVALID = 91106;
    public static final int CODE_ACCOUNT_CHANGED = 91107;
    public static final int CODE_ACCOUNT_LOCKED = 430001;
    public static final int CODE_ACCOUNT_BANNED = 430002;
    public static final int CODE_ACCOUNT_NOT_FOUND = 430003;
    public static final int CODE_TOKEN_EXPIRED = 430004;
    public static final int CODE_PARAM_INVALID = 44011;
    public static final int CODE_PASSWORD_WRONG = 420004;
    public static final int CODE_NETWORK_ERROR = 44020;
    public static final int CODE_SMS_TOO_FREQUENT = 91120;
    public static final int CODE_THIRD_PARTY_BIND = 420018;
    public static final int CODE_ACCOUNT_EXISTS = 91130;
    public static final int CODE_RISK_CONTROL = 420012;
    public static final int CODE_DEVICE_LIMIT = 420017;

    /**
     * These login types are ints, while LOGIN_TYPE_OTHER below is the String "3", so values of the
     * two kinds cannot be compared with each other directly.
     */
    public static final int LOGIN_TYPE_SMS = 2;
    public static final int LOGIN_TYPE_ACCOUNT = 4;

    public static final int COUNTDOWN_SECONDS = 60;

    public static final String SCENE_LOGIN = "1";
    public static final String SCENE_REGISTER = "2";

    public static final String LOGIN_TYPE_OTHER = "3";
    // ----------------------------------页面跳转相关字段----------------------------------
    public static final String ROUTE_PARAM_KEY = "acRouteParamKey";
    public static final String LOGIN_REDIRECT_URL_KEY = "acLoginRedirectUrl";

    // ----------------------------------地址相关----------------------------------
    private static final String REGISTER_RULE_PATH = "/p5/app/pages/rules/registerRule.php";
    /**
     * This path already carries a query string and is appended to the host unchanged, so any
     * further parameter must be joined with & rather than ?.
     */
    private static final String DIY_PAGE_PATH = "/diyPage/index.php?id=99063";
    private static final String LOGIN_HELP_PATH = "/login/help/login_help.php";


    // ----------------------------------组件传参的key----------------------------------
    public static final String KEY_PHONE_NUM = "phoneNum";
    public static final String KEY_ZONE_CODE = "zoneCode";
    public static final String KEY_AUTO_LOGIN_CODE = "autoLoginCode";
    public static final String KEY_AUTO_LOGIN_PHONE = "autoLoginPhone";
    public static final String KEY_AUTO_LOGIN_PWD = "autoLoginPwd";

    /**
     * The host fields are public and not final, so they can be reassigned at runtime; getHost
     * reads them on every call, so a change affects every address built after it.
     */
    public static String DAILY_HOST = "https://daily.example";
    public static String PRE_HOST = "https://pre.example";
    public static String ONLINE_HOST = "https://sso.example";

    /**
     * ONLINE, DAILY and PRE each map to their own host; any other value, including null, falls
     * through to ONLINE_HOST. For example, with env PRE, getLoginHelpUrl returns PRE_HOST followed
     * by LOGIN_HELP_PATH.
     */
    private static String getHost(){
        if(ACConfig.getInstance().getEnv() == ACEnv.ONLINE){
            return ONLINE_HOST;
        }

        if(ACConfig.getInstance().getEnv() == ACEnv.DAILY){
            return DAILY_HOST;
        }

        if(ACConfig.getInstance().getEnv() == ACEnv.PRE){
            return PRE_HOST;
        }

        return ONLINE_HOST;
    }


    // ----------------------------------输入校验相关----------------------------------
    public static final String PASSWORD_RULE_JSON = "{\"passwordRegex\":\"%5E%28%3F%21%5B0-9%5D%2B%24%29" +
            "%28%3F%21%5Ba-zA-Z%5D%2B%24%29%28%3F%21%5B%5EA-Za-z0-9%5D%2B%24%29.%7B6%2C16%7D%24\"," +
            "\"passwordTitle\":\"6-16位组合密码\",\"passwordErrorCopy\":\"密码6-16位，数字、字母、字符至少包含两种\"}";
    /**
     * The three lookaheads reject input made only of digits, only of letters, or only of other
     * characters, and .{6,16} bounds the length: "abc123" matches, "abcdef" fails the letters-only
     * check and "ab1" fails the length. Because . does not match line terminators, input
     * containing a newline never matches.
     */
    public static final String PASSWORD_REGEX = "^(?![0-9]+$)(?![a-zA-Z]+$)(?![^A-Za-z0-9]+$).{6,16}$";
    /**
     * LengthFilter drops characters typed or pasted past 11 for phone input and past 30 for names;
     * the arrays are shared static instances, so changing an element affects every field that uses
     * them.
     */
    public static final InputFilter[] PHONE_INPUT_FILTERS = new InputFilter[]{
            new InputFilter.LengthFilter(11)
    };
    public static final InputFilter[] NAME_INPUT_FILTERS = new InputFilter[]{
            new InputFilter.LengthFilter(30)
    };

    // ----------------------------------跳转新页面相关-------------------------------
    public static final String LOGIN_PAGE_DEFAULT = "defaultLogin";
    public static final String LOGIN_PAGE_WX_BINDING = "wxbindingToLogin";
    public static final String REGISTER_PAGE_DEFAULT = "defaultRegister";
    public static final String REGISTER_TO_LOGIN = "registerToLogin";
    public static final String LOGIN_TO_REGISTER = "loginToRegister";
    public static final String MODIFY_PWD_PAGE_DEFAULT = "defaultModifyPwd";
    public static final String SMS_LOGIN_PAGE_DEFAULT = "defaultSMSLogin";
    public static final String LOGIN_TO_SMS_LOGIN = "loginToSMSLogin";

    // ----------------------------------H5页面地址----------------------------------

    public static String getLoginHelpUrl(){
        // The host is resolved when this is called, not at class load, so the result follows the
        // current environment.
        return getHost() + LOGIN_HELP_PATH;
    }

    public static String getLogoffUrl(){
        return getHost() + "/login/logoff/index.php";
    }

    public static String getModifyPwdUrl(){
        return getHost() + "/login/modify/index.php";
    }

    /**
     * From here on the getters use fixed hosts and ignore the environment setting.
     */
    public static String getDiyPageUrl() {
        return "https://www.example" + DIY_PAGE_PATH;
    }

    public static String getUserAgreementUrl() {
        return "https://static.example/gaia/17756/18c7f852.html";
    }

    public static String getPrivacyPolicyUrl() {
        return "https://static.example/gaia/64681/59bad2fd.html";
    }

    public static String getFaqUrl() {
        return "https://static.example/gaia/14728/2044dc1f.html";
    }
}
