/*
 * Lazily created singleton that forwards screen-off, screen-on and user-present broadcasts to
 * registered listeners. register attaches one receiver to the application returned by
 * WDUT.getApplication, and unregister detaches it. Listeners added with addListener are called in
 * insertion order from the receiver's onReceive. The listener list is a plain ArrayList shared by
 * addListener, removeListener and the receiver.
 */
package com.jalnelix.android.lib.ut.core.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalnelix.android.lib.ut.WDUT;

import java.util.ArrayList;
import java.util.List;

/**
 * 屏幕状态管理类
 */
public class ScreenStatusManager {
    /**
     * Volatile so the double-checked locking in getInstance lets other threads see a fully
     * constructed instance.
     */
    private static volatile ScreenStatusManager instance;

    /**
     * Created once in the constructor, so register and unregister act on the same receiver object.
     */
    private ScreenStatusReceiver screenStatusReceiver;
    private List<ScreenStatusListener> listeners;

    private ScreenStatusManager() {
        this.screenStatusReceiver = new ScreenStatusReceiver();
        this.listeners = new ArrayList<ScreenStatusListener>();
    }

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

    /**
     * 注册广播监听
     */
    public void register() {
        //注册广播
        IntentFilter intentFilter = new IntentFilter();  
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);  
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);  
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        WDUT.getApplication().registerReceiver(screenStatusReceiver, intentFilter);
    }

    /**
     * 解除广播监听
     */
    public void unregister() {
        // The receiver is set in the constructor, so this check always passes; Android throws if
        // the receiver was not registered first, so this must follow register.
        if (screenStatusReceiver != null) {
            WDUT.getApplication().unregisterReceiver(screenStatusReceiver);
        }
    }

    /**
     * 设置监听器
     */
    public void addListener(ScreenStatusListener listener) {
        if (listener == null) {
            return;
        }

        // Duplicates are kept: a listener added twice is called twice per broadcast, and one
        // removeListener call removes only one occurrence.
        listeners.add(listener);
    }

    /**
     * 移除监听器
     */
    public void removeListener(ScreenStatusListener listener) {
        if (listener == null) {
            return;
        }

        listeners.remove(listener);
    }

    /**
     * 屏幕状态监听器
     */
    public interface ScreenStatusListener {
        public void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    /**
     * 屏幕状态广播接收器
     */
    public final class ScreenStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A listener that adds or removes listeners from inside its callback changes the list
            // during this loop and causes a ConcurrentModificationException.
            for (ScreenStatusListener listener : listeners) {
                if (listener == null) {
                    continue;
                }

                // Any other action calls no listener method.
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
}
