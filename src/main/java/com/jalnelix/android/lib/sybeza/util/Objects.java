/*
 * Null-tolerant equals, where two nulls count as equal, plus a varargs hashCode built on
 * Arrays.hashCode.
 */
package com.jalnelix.android.lib.sybeza.util;

import java.util.Arrays;

public class Objects {
    public static int hashCode(Object... values) {
        return Arrays.hashCode(values);
    }

    public static boolean equals(Object o1, Object o2) {
        return o1 == o2 || o1 != null && o1.equals(o2);
    }

}
