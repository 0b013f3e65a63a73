package com.fenvolin.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Registers app-internal broadcast receivers safely: not exported on Android 13+ (only this app
 * can send to them), and unregistering a receiver that is not registered is ignored.
 */
public final class ReceiverHelper {

    private ReceiverHelper() {
    }

    /** false when the context or receiver is missing or the system refused. */
    public static boolean register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (context == null || receiver == null || filter == null) {
            return false;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
            // not registered
        }
    }
}
