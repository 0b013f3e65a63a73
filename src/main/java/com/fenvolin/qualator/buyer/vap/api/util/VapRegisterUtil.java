/*
 * Holds one process-wide flag, isLogining; volatile makes each write visible to every thread.
 */
package com.fenvolin.qualator.buyer.vap.api.util;

import com.android.internal.util.Predicate;

public class VapRegisterUtil {
    public static volatile boolean isLogining = false;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
