package com.jalnelix.android.messager.core;

/**
 * A message as a subscriber of {@link com.jalnelix.android.messager.MessageBus} receives it: its
 * route and the data posted with it.
 */
public class MessageEvent {
    private final WDMessage message;

    public MessageEvent(WDMessage message) {
        this.message = message;
    }

    public String getRoute() {
        return message.getRoute();
    }

    public Object getData() {
        return message.getValue();
    }

    public Object getExtra(String key) {
        return message.getExtra(key);
    }
}
