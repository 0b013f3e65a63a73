/*
 * isValid is true only when flag holds and str is non-null and non-empty; whitespace counts as
 * content.
 */
package com.jalnelix.android.wdb.goods.view;

/**
 * 检验工具类
 */

public final class ValidationUtil {
    private ValidationUtil() {
    }

    public static boolean isValid(boolean flag, String str){
        return flag && str != null && str.length() > 0;
    }
}
