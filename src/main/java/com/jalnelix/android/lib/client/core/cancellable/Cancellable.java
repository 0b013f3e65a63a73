package com.jalnelix.android.lib.client.core.cancellable;

/**
 * Something in flight that can be stopped. Returns true when the cancel was passed on.
 */
public interface Cancellable {
    boolean cancel();
}
