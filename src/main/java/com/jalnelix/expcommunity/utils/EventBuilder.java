package com.jalnelix.expcommunity.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the parameters of an analytics event, e.g.
 * EventBuilder.create().put(TrackEvent.KEY_TYPE, "1").build().
 */
public final class EventBuilder {

    private final Map<String, String> params = new HashMap<>();

    private EventBuilder() {
    }

    public static EventBuilder create() {
        return new EventBuilder();
    }

    public EventBuilder put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(params);
    }
}
