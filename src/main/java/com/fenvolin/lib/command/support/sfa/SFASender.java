package com.fenvolin.lib.command.support.sfa;

import android.content.Context;
import android.content.Intent;

/**
 * Sends the cross-app (SFA) broadcasts that the sibling apps' SFABroadcastReceivers take.
 */
public final class SFASender {

    private SFASender() {
    }

    /** Broadcasts the intent to every app that listens for its action. */
    public static void send(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }
}
