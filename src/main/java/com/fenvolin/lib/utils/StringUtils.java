package com.fenvolin.lib.utils;

/**
 * String checks that treat null as empty.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
