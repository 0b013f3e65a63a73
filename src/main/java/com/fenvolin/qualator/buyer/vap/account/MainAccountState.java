package com.fenvolin.qualator.buyer.vap.account;

/**
 * Whether the older login page (MainAccountActivity) is open; each way out of it clears the flag.
 */
public final class MainAccountState {

    public static volatile boolean inProgress;

    private MainAccountState() {
    }
}
