// Stand-in for the Cocos Creator engine runtime (com.cocos.lib), an engine not rebuilt here.
package com.cocos.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public final class CocosHelper {

    private static BroadcastReceiver batteryReceiver;
    private static float batteryLevel;

    private CocosHelper() {
    }

    public static void init() {
    }

    public static void destroy() {
    }

    public static float getBatteryLevel() {
        return batteryLevel;
    }

    public static void registerBatteryLevelReceiver(Context context) {
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                batteryLevel = level >= 0 && scale > 0 ? level / (float) scale : 0f;
            }
        };
        Intent sticky = context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (sticky != null) {
            batteryReceiver.onReceive(context, sticky);
        }
    }

    public static void unregisterBatteryLevelReceiver(Context context) {
        if (batteryReceiver != null) {
            try {
                context.unregisterReceiver(batteryReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            batteryReceiver = null;
        }
    }
}
