package com.fenvolin.qualator.buyer.application;

/**
 * Told once, on the main thread, that the startup task graph is done.
 */
public interface FastAppStartListener {
    /**
     * @param timeout true when startup ran past its time limit instead of finishing
     */
    void onStartAppSuccess(boolean timeout);
}
