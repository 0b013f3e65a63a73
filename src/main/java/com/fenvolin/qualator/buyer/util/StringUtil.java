package com.fenvolin.qualator.buyer.util;

import android.text.TextUtils;

import java.util.List;

/**
 * String helpers of the older search pages.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /** The values in order, the separator between them; "" for none. */
    public static String join(List<String> values, String separator) {
        return values == null ? "" : TextUtils.join(separator, values);
    }
}
