package com.jalnelix.android.wdb.my.util;

import java.util.Arrays;

/**
 * Hash codes of the models of the My part, built from the same fields their equals compares.
 */
public final class HashCodeUtil2 {
    private HashCodeUtil2() {
    }

    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }
}
