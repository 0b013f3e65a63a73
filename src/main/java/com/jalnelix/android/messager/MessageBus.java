package com.jalnelix.android.messager;

import androidx.lifecycle.MutableLiveData;

import framework.livedata.LiveDataHub;

/**
 * The app's message bus: objects register their @WDSubscribe methods, which receive a
 * {@link com.jalnelix.android.messager.core.MessageEvent} for each message posted to their route
 * (delivered by {@link WDMessager}); named channels hold the last value posted to them for
 * observers (the channels of {@link LiveDataHub}).
 */
public final class MessageBus {
    private static final MessageBus INSTANCE = new MessageBus();

    private MessageBus() {
    }

    public static MessageBus getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        WDMessager.getInstance().register(subscriber);
    }

    public void unregister(Object subscriber) {
        WDMessager.getInstance().unregister(subscriber);
    }

    public void post(String route) {
        WDMessager.getInstance().post(route);
    }

    public void post(String route, Object data) {
        WDMessager.getInstance().post(route, data);
    }

    public <T> MutableLiveData<T> channel(String name, Class<T> type) {
        return LiveDataHub.getInstance().getLiveData(name, type);
    }
}
