package com.qualator.lib.connect.connection.heartbeat;

/**
 * Outcome of one heartbeat: answered (with the round trip in ms), unanswered, skipped because IM
 * is not logged in, or impossible because there is no network.
 */
interface HeartBeatCallback {
    void onSuccess(long measureTime);

    void onFail();

    void imNotLogin();

    void networkUnavailable();
}
