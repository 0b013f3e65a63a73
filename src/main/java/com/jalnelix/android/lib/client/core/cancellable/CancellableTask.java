package com.jalnelix.android.lib.client.core.cancellable;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * A FutureTask that is also a Cancellable; cancel() interrupts the running call.
 */
public class CancellableTask<V> extends FutureTask<V> implements Cancellable {

    public CancellableTask(Callable<V> callable) {
        super(callable);
    }

    @Override
    public boolean cancel() {
        return cancel(true);
    }
}
