/*
 * On each broadcast in the app's main process, calls AppUtil.isAppOnForeground only for
 * ACTION_USER_PRESENT, the event fired when the user unlocks the device, and discards its result.
 * Any throwable is printed, and the log line is written for every broadcast either way.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.internal.util.Predicate;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LogFactory;

public class UserPresentReceiver extends BroadcastReceiver {

    private Logger logger = LogFactory.getLogger();

    static {
        // Never runs; only keeps a reference to Predicate.
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (AppUtil.isMainProcess(context)) {
                if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    AppUtil.isAppOnForeground(context);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        logger.i("USER_PRESENT received");
    }
}
