/*
 * Turns each CRLF pair, lone CR or lone LF into one space; null or empty input is returned
 * unchanged.
 */
package com.jalnelix.android.wdb.goods.util;

import android.text.TextUtils;

public class TextUtil2 {
    public static String removeLineBreaks(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }

        return s.replaceAll("(\r\n|\r|\n|\n\r)", " ");
    }
}
