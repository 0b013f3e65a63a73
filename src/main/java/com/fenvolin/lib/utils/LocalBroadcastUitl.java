/*
 * Thin wrapper that sends broadcasts and registers or unregisters receivers through
 * LocalBroadcastManager, so intents stay within this app's process. Each call looks up the manager
 * for the context. A receiver registered here must be unregistered with the same instance.
 */
package com.fenvolin.lib.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * 封装app内部的广播
 */
public class LocalBroadcastUitl {


    /**
     * 发送一个app内部的广播
     *
     * @param intent
     */
    public static void sendBroadcast(Context context, Intent intent) {
        getLocalBroadcastManager(context).sendBroadcast(intent);
    }

    /**
     * 注册一个app内部的广播
     *
     * @param receiver
     * @param filter
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver,
                                        IntentFilter filter) {
        getLocalBroadcastManager(context).registerReceiver(receiver, filter);
    }

    /**
     * 取消注册app内部广播
     *
     * @param receiver
     */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        getLocalBroadcastManager(context).unregisterReceiver(receiver);
    }

    private static LocalBroadcastManager getLocalBroadcastManager(Context context) {
        // getInstance returns one manager per process, so every call shares the same receiver
        // registry.
        return LocalBroadcastManager.getInstance(context);
    }
}
