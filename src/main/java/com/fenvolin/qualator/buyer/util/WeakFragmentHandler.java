package com.fenvolin.qualator.buyer.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its page weakly, so a pending message does not keep a closed
 * page alive; getTarget is null once the page is gone.
 */
public class WeakFragmentHandler<T> extends Handler {
    private final WeakReference<T> target;

    public WeakFragmentHandler(T object) {
        super(Looper.getMainLooper());
        this.target = new WeakReference<>(object);
    }

    public T getTarget() {
        return target.get();
    }
}
