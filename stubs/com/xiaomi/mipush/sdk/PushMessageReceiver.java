// Stand-in for the Xiaomi push SDK's receiver (the push service can't be had; its method names are the SDK's shortened ones):
// a broadcast of ACTION_MESSAGE or ACTION_COMMAND to the app is handed to the callbacks.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_COMMAND = "com.xiaomi.mipush.COMMAND_RESULT";
    public static final String EXTRA_KIND = "kind";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_REGISTER = "register";
    /** Message kinds: pass-through, notification clicked, notification arrived. */
    public static final int KIND_PASS_THROUGH = 0;
    public static final int KIND_CLICKED = 1;
    public static final int KIND_ARRIVED = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_MESSAGE.equals(intent.getAction())) {
            MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(EXTRA_MESSAGE);
            int kind = intent.getIntExtra(EXTRA_KIND, KIND_PASS_THROUGH);
            if (kind == KIND_CLICKED) {
                b(context, message);
            } else if (kind == KIND_ARRIVED) {
                c(context, message);
            } else {
                a(context, message);
            }
        } else if (ACTION_COMMAND.equals(intent.getAction())) {
            MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra(EXTRA_COMMAND);
            if (intent.getBooleanExtra(EXTRA_REGISTER, false)) {
                a(context, command);
            }
            b(context, command);
        }
    }

    /** Pass-through message. */
    public abstract void a(Context context, MiPushMessage message);

    /** Notification clicked. */
    public abstract void b(Context context, MiPushMessage message);

    /** Notification arrived. */
    public abstract void c(Context context, MiPushMessage message);

    /** Register result. */
    public abstract void a(Context context, MiPushCommandMessage message);

    /** Command result. */
    public abstract void b(Context context, MiPushCommandMessage message);

    /** Required-permission message. */
    public abstract void d(Context context, MiPushMessage message);
}
