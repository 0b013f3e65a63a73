package com.jalnelix.android.messager.core;

/**
 * Whether a message is kept from a subscriber.
 */
public interface SubscriberFilter {
    boolean isFiltered(WDMessage msg, Subscriber subscriber);
}
