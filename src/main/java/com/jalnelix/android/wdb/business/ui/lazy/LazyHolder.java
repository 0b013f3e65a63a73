package com.jalnelix.android.wdb.business.ui.lazy;

/** Holds a value made on first get() by create(), then kept. */
public abstract class LazyHolder<T> {
    private T value;
    private boolean created;

    protected abstract T create();

    public synchronized T get() {
        if (!created) {
            value = create();
            created = true;
        }
        return value;
    }
}
