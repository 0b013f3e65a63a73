package com.fenvolin.qualator.buyer.activity.base;

import android.app.Activity;

import com.fenvolin.qualator.buyer.activity.ExitReceiver;

/**
 * The base pages' receiver of the app's exit broadcast: closes the page, as ExitReceiver does.
 */
final class ExitAppReceiver extends ExitReceiver {
    ExitAppReceiver(Activity target) {
        super(target);
    }
}
