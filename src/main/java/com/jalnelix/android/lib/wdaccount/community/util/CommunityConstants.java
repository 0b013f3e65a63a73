/*
 * Holds shared request codes and string keys as compile-time constants and has no behavior. Seven
 * request codes run consecutively from 32769 to 32775, while REQUEST_CODE_8 stands apart at 36869,
 * so a new code must be checked against both.
 */
package com.jalnelix.android.lib.wdaccount.community.util;

public class CommunityConstants {

    public static final int REQUEST_CODE_1 = 32769;
    public static final int REQUEST_CODE_2 = 32770;
    public static final int REQUEST_CODE_3 = 32771;
    public static final int REQUEST_CODE_4 = 32772;
    public static final int REQUEST_CODE_5 = 32773;
    public static final int REQUEST_CODE_6 = 32774;
    public static final int REQUEST_CODE_7 = 32775;
    public static final int REQUEST_CODE_8 = 36869;



    public static final String LAST_USER_PHONE_KEY = "last_user_phone";
    public static final String LAST_USER_NAME_KEY = "last_user_name";
    public static final String LAST_USER_HEAD_KEY = "last_user_head";
    public static final String LOGIN_TYPE_KEY = "community_login_type";
    public static final String LAST_AGREE_PRIVACY_KEY = "last_agree_privacy";
}
