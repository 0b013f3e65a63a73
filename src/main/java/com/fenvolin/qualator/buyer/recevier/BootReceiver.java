/*
 * Re-arms the repeating sign-in alarm after the device finishes booting. It acts only in the main
 * process, only for the boot-completed action, and only when the shared-preference flag
 * isAlarmSetted is true; otherwise it just logs.
 */
package com.fenvolin.qualator.buyer.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.internal.util.Predicate;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.activity.SignAlarmReceiver;
import com.fenvolin.qualator.buyer.util.AlarmHelper;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LoggerFactory;
import com.fenvolin.qualator.buyer.util.SharedPrefs;

public class BootReceiver extends BroadcastReceiver {

    private Logger logger = LoggerFactory.getLogger();

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public BootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only the main process schedules the alarm, so a broadcast delivered to another process
        // of the app does not set it a second time.
        if (AppUtil.isMainProcess(context)) {
            if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                // The flag defaults to false when it is absent, so nothing is scheduled on boot
                // until the flag has been stored as true.
                boolean isAlarmSetted = SharedPrefs.getBoolean(context.getApplicationContext(), "isAlarmSetted",
                        "isAlarmSetted", false);
                if (isAlarmSetted) {
                    // restore the sign-in alarm after a reboot
                    AlarmHelper.setRepeatingAlarm(context, "com.fenvolin.qualator.buyer.activity.SignAlarmReceiver",
                            SignAlarmReceiver.getAlarmTriggerTime(), SignAlarmReceiver.getRepeatInterval());
                }
            }
        }

        // Runs for every broadcast, whatever the process or action.
        logger.i("BOOT_RECEIVER");
    }
}
