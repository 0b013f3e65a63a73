package com.qualator.android.lib.navcpt;

/**
 * Whether a login-gated navigation is being held (the login flow is in progress), e.g. so pages
 * can skip their own reactions meanwhile.
 */
public final class NavigationState {

    private NavigationState() {
    }

    public static boolean isInNavigation() {
        return NavCompact.hasPendingNavigation();
    }
}
