package com.jalnelix.android.messager.core;

/**
 * Hands one message to one subscriber of one receiver.
 */
public interface Deliverer {
    void deliver(Invocation invocation);
}
