package com.fenvolin.qualator.buyer.vap.state;

/**
 * Whether a login started from the older login page is still waiting for its answer.
 */
public final class VapStateHolder {

    public static volatile boolean running;

    private VapStateHolder() {
    }
}
