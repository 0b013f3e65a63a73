/*
 * Joins an event name to an int id or to an owner's toString with an underscore, e.g. ("play", 3)
 * gives play_3.
 */
package com.jalnelix.android.lib.media.base.bus;

import androidx.lifecycle.LifecycleOwner;

public class BusKeys {
    public static String buildKey(String event, int id) {
        return event + "_" + id;
    }

    public static String buildKey(String event, LifecycleOwner owner) {
        return event + "_"+owner.toString();
    }
}
