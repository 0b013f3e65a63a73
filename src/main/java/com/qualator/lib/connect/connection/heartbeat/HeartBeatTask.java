/*
 * Runs one heartbeat attempt on the executor thread and reports one outcome to the callback unless
 * cancelled. It checks cancellation, network availability and IM login in turn, and each failing
 * check reports its own callback and stops. Otherwise it times ConnectionManager.sendHeartBeat
 * with elapsedRealtime and reports the elapsed ms on success or a failure.
 */
package com.qualator.lib.connect.connection.heartbeat;

import android.content.Context;
import android.os.SystemClock;

import com.qualator.lib.connect.connection.ConnectionManager;
import com.qualator.lib.connect.utils.NetworkUtils;

/**
 * Sends one heartbeat and waits for the server's answer; a cancelled task reports nothing.
 */
class HeartBeatTask implements Runnable {
    private final Context mContext;
    private final HeartBeatCallback mCallback;
    /**
     * Volatile so a cancel from another thread is seen by run.
     */
    private volatile boolean mCanceled;

    HeartBeatTask(Context context, HeartBeatCallback callback) {
        this.mContext = context;
        this.mCallback = callback;
    }

    void cancel() {
        mCanceled = true;
    }

    @Override
    public void run() {
        if (mCanceled) {
            return;
        }
        if (!NetworkUtils.isNetworkAvalid(mContext)) {
            mCallback.networkUnavailable();
            return;
        }
        ConnectionManager manager = ConnectionManager.getInstance(mContext);
        if (!manager.isIMLogin()) {
            mCallback.imNotLogin();
            return;
        }
        // elapsedRealtime does not move with wall-clock changes, so the measured rtt stays valid.
        long start = SystemClock.elapsedRealtime();
        boolean answered = manager.sendHeartBeat();
        // Rechecked after the send returns, so a task replaced during the send stays silent.
        if (mCanceled) {
            return;
        }
        if (answered) {
            mCallback.onSuccess(SystemClock.elapsedRealtime() - start);
        } else {
            mCallback.onFail();
        }
    }
}
