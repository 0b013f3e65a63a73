/*
 * Base chat activity that fixes the onCreate order: content view from layoutId, then initUI, then
 * initData, so views exist before data loads. While started, it registers a shared receiver for
 * the remind-message action at priority 10 and clears pending TalkNotifier notifications.
 */
package com.jalnelix.android.wdb.talk.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.talk.notify.TalkNotifier;

public abstract class BaseAc extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        initUI();
        initData();
    }

    public abstract int layoutId();

    public abstract void initUI();

    public abstract void initData();

    // Swallows the ordered remind broadcast while a chat screen is visible
    static BroadcastReceiver remindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && intent != null && "com.jalnelix.android.wdb.talk.remind.msg".equals(intent.getAction())) {
                // Stops the ordered broadcast here, so lower-priority receivers never get it.
                abortBroadcast();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Any exception during registration is swallowed.
        try {
            IntentFilter remindFilter = new IntentFilter("com.jalnelix.android.wdb.talk.remind.msg");
            // Priority 10 runs this receiver ahead of receivers left at the default priority of 0.
            remindFilter.setPriority(10);
            registerReceiver(remindReceiver, remindFilter);
        } catch (Exception e) {
        }
        TalkNotifier.getInstance().cancelAll(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so the receiver is active only while the screen
        // is started.
        unregisterReceiver(remindReceiver);
    }
}
