package com.fenvolin.util;

/**
 * Array helpers of the share and link parsers.
 */
public class ArrayUtil {

    /** True for a null or zero-length array. */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
