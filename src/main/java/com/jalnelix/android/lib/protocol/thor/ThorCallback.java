package com.jalnelix.android.lib.protocol.thor;

/**
 * Result of an asynchronous gateway call. The type argument of the subclass is the type the
 * result is converted to; the methods run on the main thread unless the call asked otherwise.
 */
public abstract class ThorCallback<T> {
    public abstract void onSuccess(ThorStatus status, T result);

    public abstract void onFailure(ThorException e);
}
