// Stand-in for the maker's modified Tinker (com.jalnelix.tinker), a fork of Tencent's Tinker that no registry serves: tells the app's own receivers that a patch was applied.
package com.jalnelix.tinker.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A receiver of ACTION_PATCH_APPLIED; the broadcast stays inside the app's package. */
public abstract class TinkerBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_PATCH_APPLIED = "com.jalnelix.tinker.action.PATCH_APPLIED";

    public static void notifyPatchApplied(Context context) {
        Intent intent = new Intent(ACTION_PATCH_APPLIED);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
