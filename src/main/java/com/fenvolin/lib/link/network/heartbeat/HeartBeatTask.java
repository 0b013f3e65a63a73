/*
 * One heartbeat attempt run on the manager's executor. It checks the network, sends a heartbeat
 * through LinkManager and waits up to 10 seconds on the heartbeat blocker key for a reply. It then
 * reports success, failure or no network to the listener, unless it was cancelled.
 */
package com.fenvolin.lib.link.network.heartbeat;

import android.content.Context;
import android.os.SystemClock;

import melrelor.link.LinkManager;
import melrelor.linkutil.Blocker;
import melrelor.linkutil.LinkLog;
import melrelor.linkutil.NetworkUtil;

class HeartBeatTask implements Runnable {

    private Context context;
    private HeartBeatListener callback;

    private int maxRetry = 1; //最大发送次数，根据情况，有可能加大次数
    private int retryCount = 0; //已经发送的次数

    private volatile boolean cancelled = false;

    private long startTime;

    HeartBeatTask(Context context, HeartBeatListener callback) {
        this.context = context;
        this.callback = callback;

        // Read once when the task is built, so a status change during the attempt does not change
        // how many sends it makes.
        maxRetry = HeartBeatPolicy.getRetryFactor(); //根据情况取重试因子
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        if (cancelled) {
            LinkLog.info("heart beat task has cancel");
            return;
        }

        // The start time is taken once here, so the elapsed time reported on success includes any
        // earlier send that timed out.
        startTime = SystemClock.elapsedRealtime();
        sendHeartBeat();
    }

    private void sendHeartBeat() {
        if (cancelled) {
            LinkLog.info("心跳任务已取消");
            return;
        }

        retryCount++;
        if (NetworkUtil.isNetworkAvailable(context)) {
            try {
                LinkLog.debug("发送心跳包...");
                LinkManager.getInstance(context).sendHeartbeat();
                // A null result is treated as no reply within the wait.
                Object blocker = Blocker.block("key_blocker_heartbeat", 10000L);// 10 秒
                // A task that is replaced while it waits reports nothing, so only the newest task
                // feeds the policy.
                if (cancelled) {
                    LinkLog.info("心跳任务已取消");
                    return;
                }

                if (blocker == null) {
                    if (retryCount < maxRetry) {
                        LinkLog.debug("发送心跳包失败，重试...");
                        // The resend happens at once; with a retry factor of 2, one beat can take
                        // about 20 seconds before it fails.
                        sendHeartBeat();
                        return;
                    }
                    callback.onSendFail();
                } else {
                    long elapsed = SystemClock.elapsedRealtime() - startTime;
                    callback.onSendSuccess(elapsed);
                }
            } catch (Exception e) {
                LinkLog.error("发送心跳包错误", e);
                callback.onSendFail();
            }
        } else {
            callback.onNetworkUnavailable();
        }
    }
}
