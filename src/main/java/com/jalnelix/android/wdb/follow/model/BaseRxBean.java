package com.jalnelix.android.wdb.follow.model;

import com.jalnelix.android.lib.protocol.thor.ThorException;

/**
 * The outcome of a gateway call run on an Rx stream: its result, or the exception it failed with.
 */
public class BaseRxBean<T> {
    public T result;
    public ThorException thorException;

    public void setResult(T result) {
        this.result = result;
    }

    /**
     * Succeeded when no exception was caught.
     */
    public boolean isSuccess() {
        return thorException == null;
    }
}
