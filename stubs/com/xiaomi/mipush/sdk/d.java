// Stand-in for the Xiaomi push SDK's client calls (the push service can't be had; the class name is the SDK's shortened one).
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;

public class d {

    /** Subscribes a topic; the result comes back to the app's receiver as command "subscribe-topic". */
    public static void b(Context context, String topic, String category) {
        long code = topic == null || topic.isEmpty() ? 1L : 0L;
        if (code == 0L) {
            context.getSharedPreferences("mipush_standin", Context.MODE_PRIVATE).edit().putBoolean("topic_" + topic, true).apply();
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION_COMMAND);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND,
                new MiPushCommandMessage("subscribe-topic", code, Collections.singletonList(topic)));
        context.sendBroadcast(intent);
    }
}
