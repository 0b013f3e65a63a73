package com.fenvolin.qualator.buyer.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its owner weakly, so a pending message does not keep a closed page alive.
 */
public class WeakUiHandler<T> extends Handler {

    private final WeakReference<T> instance;

    public WeakUiHandler(T instance) {
        super(Looper.getMainLooper());
        this.instance = new WeakReference<>(instance);
    }

    /** The owner, or null once it has been collected. */
    public T getClassInstance() {
        return instance.get();
    }
}
