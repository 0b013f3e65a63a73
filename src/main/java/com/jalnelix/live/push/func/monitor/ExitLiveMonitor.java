/*
 * Lets one part of the app ask live screens to close by sending a broadcast whose action is the
 * fixed string "jalnelix.live.exit_live". A screen builds a receiver with create, registers it
 * with register, and later calls unregister on the same Context. sendExitBroadcast sends the
 * matching intent, and onReceive passes it on to the listener. register and unregister do nothing
 * when the Context or the receiver is null.
 */
package com.jalnelix.live.push.func.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 退出直播的监听
 */

public class ExitLiveMonitor extends BroadcastReceiver {

    private MonitorListener listener;

    private ExitLiveMonitor(MonitorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is checked again here, so only the exit broadcast reaches the listener even
        // if the receiver were registered for other actions.
        if ("jalnelix.live.exit_live".equals(intent.getAction())) {
            if (listener != null) {
                listener.onEvent(context, intent);
            }
        }
    }

    public static ExitLiveMonitor create(MonitorListener listener) {
        return new ExitLiveMonitor(listener);
    }

    /**
     * 注册监听
     */
    public static void register(Context context, ExitLiveMonitor monitor) {
        if (context != null && monitor != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("jalnelix.live.exit_live");
            context.registerReceiver(monitor, intentFilter);
        }
    }

    /**
     * 解除注册
     */
    public static void unregister(Context context, ExitLiveMonitor monitor) {
        if (context != null && monitor != null) {
            context.unregisterReceiver(monitor);
        }
    }

    /**
     * 发送退出直播的广播
     */
    public static void sendExitBroadcast(Context context) {
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction("jalnelix.live.exit_live");
            context.sendBroadcast(intent);
        }
    }
}
