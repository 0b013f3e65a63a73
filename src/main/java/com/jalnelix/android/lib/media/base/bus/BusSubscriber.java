package com.jalnelix.android.lib.media.base.bus;

/**
 * A subscriber of EventBus: receives the events posted under its tag whose class matches its
 * event class.
 */
public abstract class BusSubscriber<T> {

    public abstract Class getEventClass();

    public abstract void onEvent(T event);

    public abstract String getEventTag();

    public String getKey() {
        return getEventTag();
    }

    public Class getEventType() {
        return getEventClass();
    }
}
