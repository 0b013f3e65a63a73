/*
 * Unchecked exception that only carries a detail message, so it can be thrown without a throws
 * clause.
 */
package com.jalnelix.securelauncher;

import com.android.internal.util.Predicate;

/**
 * 安全启动异常
 */
public class WDLaunchException extends RuntimeException {

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public WDLaunchException(String detailMessage) {
        super(detailMessage);
    }
}
