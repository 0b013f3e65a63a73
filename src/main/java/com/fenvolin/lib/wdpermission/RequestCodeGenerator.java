/*
 * Hands out request codes from a process-wide counter that starts at 100 and rises by one per
 * call.
 */
package com.fenvolin.lib.wdpermission;

import java.util.concurrent.atomic.AtomicInteger;

public class RequestCodeGenerator {

    private static AtomicInteger counter = new AtomicInteger(100);

    public static int nextRequestCode() {
        return counter.getAndIncrement();
    }
}
