/*
 * Bus subscriber contract that supplies its key, the event class it accepts and the handler for
 * that event.
 */
package com.jalnelix.android.lib.media.base.bus;

public interface Subscriber2<T> {

    String getKey();

    Class<T> getEventClass();

    void onEvent(T event);
}
