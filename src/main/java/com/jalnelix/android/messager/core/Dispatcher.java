package com.jalnelix.android.messager.core;

/**
 * Sends a message on to the subscribers of its route.
 */
public interface Dispatcher<T> {
    void dispatch(T message);
}
