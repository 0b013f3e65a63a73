/*
 * Relays the system's screen-off, screen-on and user-present broadcasts to listeners held by one
 * process-wide instance. register() subscribes the inner receiver to those three actions on the
 * context returned by WDUT.getApplication(), and unregister() removes that same receiver.
 * Listeners added with addListener are called in insertion order from onReceive, and each gets the
 * one callback that matches the action.
 */
package com.jalnelix.android.lib.tu.core.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalnelix.android.lib.ut.WDUT;

import java.util.ArrayList;
import java.util.List;

public class ScreenStatusManager {

    /**
     * volatile so that the double-checked locking in getInstance() gives other threads a fully
     * built instance.
     */
    private volatile static ScreenStatusManager instance;
    /**
     * One receiver object per manager, so unregister() removes exactly the object that register()
     * subscribed.
     */
    private ScreenStatusReceiver receiver = new ScreenStatusReceiver();
    private List<ScreenStatusListener> listeners = new ArrayList<>();

    private ScreenStatusManager() {
    }

    /**
     * The instance is built lazily, and the second null check inside the lock stops two threads
     * that both passed the first check from building two managers.
     */
    public static ScreenStatusManager getInstance() {
        if (instance == null) {
            synchronized (ScreenStatusManager.class) {
                if (instance == null) {
                    instance = new ScreenStatusManager();
                }
            }
        }
        return instance;
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        WDUT.getApplication().registerReceiver(receiver, filter);
    }

    public void unregister() {
        if (receiver != null) {
            WDUT.getApplication().unregisterReceiver(receiver);
        }
    }

    public void addListener(ScreenStatusListener listener) {
        // Null listeners are dropped, but duplicates are not, so a listener added twice is called
        // twice per broadcast.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(ScreenStatusListener listener) {
        if (listener != null) {
            // List.remove takes out only the first equal entry, so a listener added twice must be
            // removed twice.
            listeners.remove(listener);
        }
    }

    public final class ScreenStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            for (ScreenStatusListener listener : listeners) {
                if (listener == null) {
                    continue;
                }
                // Any action other than these three calls nothing; the filter built in register()
                // admits only these three.
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    listener.onScreenOn();
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    listener.onScreenOff();
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    listener.onUserPresent();
                }
            }
        }
    }

    public interface ScreenStatusListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
