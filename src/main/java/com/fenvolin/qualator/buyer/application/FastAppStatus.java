package com.fenvolin.qualator.buyer.application;

/**
 * Whether the fast-start task graph has finished (or timed out), as the instrumentation hook asks.
 */
public final class FastAppStatus {
    private FastAppStatus() {
    }

    public static boolean isFastAppReady() {
        return FastAppController.getInstance().isStartSuccess();
    }

    public static String describeStatus() {
        return isFastAppReady() ? "ready" : "starting";
    }
}
