package com.fenvolin.qualator.buyer.session;

/**
 * The user's session in the buyer app: active once one of its pages is in front.
 */
public final class SessionManager {

    private static volatile boolean active;

    private SessionManager() {
    }

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean isActive) {
        active = isActive;
    }
}
