package com.fenvolin.payment.util;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a payment host's activity results to the listeners registered for them, before the host's
 * own fragment sees them.
 */
public class ActivityResultDispatcher {

    public interface Listener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private static final ActivityResultDispatcher INSTANCE = new ActivityResultDispatcher();

    private final List<Listener> listeners = new ArrayList<>();

    public static ActivityResultDispatcher getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Listener listener) {
        listeners.add(listener);
    }

    public synchronized void unregister(Listener listener) {
        listeners.remove(listener);
    }

    /** True when a listener took the result. */
    public synchronized boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (Listener listener : new ArrayList<>(listeners)) {
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        return false;
    }
}
