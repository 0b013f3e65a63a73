package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes its page when the app broadcasts its exit action (com.fenvolin.qualator.buyer.exit_app).
 */
public class ExitReceiver extends BroadcastReceiver {
    private final Activity target;

    public ExitReceiver(Activity target) {
        this.target = target;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!target.isFinishing()) {
            target.finish();
        }
    }
}
