package com.fenvolin.lib.link.network.heartbeat;

/**
 * Outcome of one heartbeat task.
 */
interface HeartBeatListener {

    /**
     * @param elapsed time from the first send attempt, retries included
     */
    void onSendSuccess(long elapsed);

    void onSendFail();

    void onNetworkUnavailable();
}
