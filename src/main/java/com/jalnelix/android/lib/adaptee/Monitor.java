package com.jalnelix.android.lib.adaptee;

import java.util.Map;

/**
 * Records a monitoring event with its attributes.
 */
public interface Monitor {
    void track(String eventId, Map<String, String> attributes);
}
