/*
 * Int request codes for the homepage module. Every value here is distinct, and 58 and 4103 also
 * appear in ActivityCodes.
 */
package com.jalnelix.android.wdb.homepage.util;

public class RequestCodes {
    public static final int REQUEST_CODE_1027 = 1027;
    public static final int REQUEST_CODE_1041 = 1041;
    public static final int REQUEST_CODE_1043 = 1043;
    public static final int REQUEST_CODE_1044 = 1044;
    /**
     * LoginUtil launches login with this code only when a reply handler is supplied, and matches
     * on it to choose the request-coded WdLogin path.
     */
    public static final int LOGIN_REQUEST_CODE = 1024;
    public static final int REQUEST_CODE_1028 = 1028;
    public static final int REQUEST_CODE_58 = 58;
    public static final int REQUEST_CODE_1029 = 1029;
    public static final int REQUEST_CODE_1045 = 1045;
    public static final int REQUEST_CODE_1033 = 1033;
    public static final int REQUEST_CODE_1034 = 1034;
    public static final int REQUEST_CODE_1035 = 1035;
    public static final int REQUEST_CODE_1036 = 1036;
    public static final int REQUEST_CODE_1051 = 1051;
    public static final int REQUEST_CODE_4103 = 4103;
    public static final int REQUEST_CODE_4106 = 4106;
    public static final int REQUEST_CODE_4105 = 4105;
    public static final int REQUEST_CODE_1039 = 1039;
    public static final int REQUEST_CODE_1030 = 1030;
    public static final int REQUEST_CODE_4110 = 4110;
}
