package com.jalnelix.android.wdb.my.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its owner weakly, so a pending message does not keep a page
 * alive. getReference is null once the owner is gone.
 */
public abstract class WeakReferenceHandler<T> extends Handler {
    private final WeakReference<T> reference;

    public WeakReferenceHandler(T owner) {
        super(Looper.getMainLooper());
        reference = new WeakReference<>(owner);
    }

    public T getReference() {
        return reference.get();
    }
}
