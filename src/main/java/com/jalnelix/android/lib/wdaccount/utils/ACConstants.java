/*
 * Holds the account UI's constants: server error codes, scene names, bundle keys, input length
 * filters and the password rule. It also builds web page URLs. getBaseUrl picks a host from the
 * environment set in ACConfig, and the login help, logoff and modify getters append a fixed path
 * to that host. The remaining URL getters return fixed addresses on the production domain whatever
 * the environment.
 */
package com.jalnelix.android.lib.wdaccount.utils;

import android.text.InputFilter;

import com.jalnelix.android.lib.wdaccount.ACConfig;
import com.jalnelix.android.lib.wdaccount.core.utils.ACEnv;

public class ACConstants {

    public static final int ERROR_CODE_91108 = 91108;
    public static final int ERROR_CODE_420005 = 420005;
    public static final int ERROR_CODE_420006 = 420006;
    public static final int ERROR_CODE_430001 = 430001;
    public static final int ERROR_CODE_420004 = 420004;
    public static final int ERROR_CODE_420012 = 420012;
    public static final int ERROR_CODE_430002 = 430002;
    public static final int ERROR_CODE_430003 = 430003;
    public static final int ERROR_CODE_430004 = 430004;
    public static final int ERROR_CODE_91107 = 91107;
    public static final int ERROR_CODE_420017 = 420017;
    public static final int ERROR_CODE_420007 = 420007;
    public static final int OPTION_2 = 2;
    public static final int OPTION_4 = 4;
    public static final int COUNTDOWN_SECONDS = 60;
    public static final String TYPE_1 = "1";
    public static final String TYPE_2 = "2";
    public static final String TYPE_3 = "3";
    public static final String ROUTE_PARAM_KEY = "acRouteParamKey";
    public static final String LOGIN_REDIRECT_URL = "acLoginRedirectUrl";
    private static final String REGISTER_RULE_PATH = "/p5/app/pages/rules/registerRule.php";
    private static final String DIY_PAGE_PATH = "/diyPage/index.php?id=99063";
    private static final String LOGIN_HELP_PATH = "/login/help/login_help.php";
    public static final String KEY_PHONE_NUM = "phoneNum";
    public static final String KEY_ZONE_CODE = "zoneCode";
    public static final String KEY_AUTO_LOGIN_CODE = "autoLoginCode";
    public static final String KEY_AUTO_LOGIN_PHONE = "autoLoginPhone";
    public static final String KEY_AUTO_LOGIN_PWD = "autoLoginPwd";
    /**
     * The three hosts are not final, so they can be reassigned at runtime; getBaseUrl reads them
     * on every call, so a change applies to the next URL built.
     */
    public static String DAILY_HOST = "https://web.daily.store.example";
    public static String PRE_HOST = "https://web.pre.store.example";
    public static String ONLINE_HOST = "https://sso.store.example";

    /**
     * The regex field in this JSON is stored URL-encoded, so it has to be decoded before it can be
     * compiled as a pattern; the other two fields are display text for the rule and its error.
     */
    public static final String PASSWORD_RULE_JSON = "{\"passwordRegex\":\"%5E%28%3F%21%5B0-9%5D%2B%24%29%28%3F%21%5Ba-zA-Z%5D%2B%24%29%28%3F%21%5B%5EA-Za-z0-9%5D%2B%24%29.%7B6%2C16%7D%24\",\"passwordTitle\":\"6-16位组合密码\",\"passwordErrorCopy\":\"密码6-16位，数字、字母、字符至少包含两种\"}";
    //密码规则
    public static final String PASSWORD_REGEX = "^(?![0-9]+$)(?![a-zA-Z]+$)(?![^A-Za-z0-9]+$).{6,16}$";
    public static final String SCENE_DEFAULT_LOGIN = "defaultLogin";
    public static final String SCENE_WX_BINDING_TO_LOGIN = "wxbindingToLogin";
    public static final String SCENE_DEFAULT_REGISTER = "defaultRegister";
    public static final String SCENE_REGISTER_TO_LOGIN = "registerToLogin";
    public static final String SCENE_LOGIN_TO_REGISTER = "loginToRegister";
    public static final String SCENE_DEFAULT_MODIFY_PWD = "defaultModifyPwd";
    public static final String SCENE_DEFAULT_SMS_LOGIN="defaultSMSLogin";
    public static final String SCENE_LOGIN_TO_SMS_LOGIN="loginToSMSLogin";

    public static final int ERROR_CODE_420009 = 420009;
    public static final int ERROR_CODE_91106 = 91106;
    public static final int ERROR_CODE_420008 = 420008;
    public static final int ERROR_CODE_44020 = 44020;
    public static final int ERROR_CODE_420018 = 420018;
    public static final int ERROR_CODE_44011 = 44011;

    public static final int ERROR_CODE_91130 = 91130;

    /**
     * Each array is one shared instance for every field that uses it; LengthFilter(11) stops input
     * beyond 11 characters, and the name filter stops it beyond 30.
     */
    public static final InputFilter[] PHONE_INPUT_FILTERS = new InputFilter[]{new InputFilter.LengthFilter(11)};
    public static final InputFilter[] NAME_INPUT_FILTERS = new InputFilter[]{new InputFilter.LengthFilter(30)};

    public static final int ERROR_CODE_91120 = 91120;

    private static String getBaseUrl() {
        if (ACConfig.getInstance().getEnv() == ACEnv.ONLINE) {
            return ONLINE_HOST;
        } else if (ACConfig.getInstance().getEnv() == ACEnv.DAILY) {
            return DAILY_HOST;
        } else if (ACConfig.getInstance().getEnv() == ACEnv.PRE) {
            return PRE_HOST;
        }
        return ONLINE_HOST;
    }

    public static String getLoginHelpUrl() {
        return getBaseUrl() + LOGIN_HELP_PATH;
    }

    public static String getLogoffUrl() {
        return getBaseUrl() + "/login/logoff/index.php";
    }

    public static String getModifyUrl() {
        return getBaseUrl() + "/login/modify/index.php";
    }

    /**
     * Unlike the getters above, this one ignores the environment and always points at the
     * production domain.
     */
    public static String getDiyPageUrl() {
        return "https://store.example" + DIY_PAGE_PATH;
    }

    /**
     * These three getters return fixed pages with no environment switching.
     */
    public static String getGaiaUrl1() {
        return "https://pages.store.example/gaia/17756/18c7f852.html";
    }

    public static String getGaiaUrl2() {
        return "https://pages.store.example/gaia/60158/d68ff5c6.html";
    }

    public static String getGaiaUrl3() {
        return "https://pages.store.example/gaia/14728/2044dc1f.html";
    }

}
