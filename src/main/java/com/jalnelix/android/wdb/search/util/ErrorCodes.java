/*
 * Integer error codes and a test that picks out a fixed set of them.
 */
package com.jalnelix.android.wdb.search.util;

/**
 * 错误码汇总
 */
public class ErrorCodes {
    public static final int CODE_NONE = 0;

    public static final int CODE_61 = 61;

    public static final int CODE_101 = 101;

    public static final int CODE_SPECIAL = 999;

    /**
     * True only for 121, 125, 133, 134, 135 and CODE_SPECIAL (999); CODE_NONE, 61 and 101 give
     * false.
     */
    public static boolean isSpecialCode(int code) {
        if(code == 125
                || code == 121
                || code == 133
                || code == 134
                || code == 135
                || code == ErrorCodes.CODE_SPECIAL
                ){
            return true;
        }
        return false;
    }
}
