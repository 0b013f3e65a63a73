/*
 * Holds the host's subscribers per route in a static map filled once when the class initializes;
 * get returns the stored list itself, or null for an unknown route.
 */
package com.jalnelix.android.messager_generate;

import android.support.annotation.Keep;

import com.jalnelix.android.messager.core.Subscriber;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.startup.PrivacyTask;

/**
 * Subscribers of the host, keyed by route.
 */
@Keep
public class MessagerHostSubscriberCenter {

    private static final Map<String, List<Subscriber>> SUBSCRIBERS;

    static {

        // Built in the static block, so every put below runs before get can be called.
        SUBSCRIBERS = new HashMap<>();

        // Subscribes PrivacyTask.onSyveVanEvent(WDMessage) to "privacy_browser" in POST mode.
        put("privacy_browser", Subscriber.create(PrivacyTask.class)
                .setMethodSubscriber("onSyveVanEvent", new Class[]{WDMessage.class},
                        "privacy_browser", ThreadMode.POST));
    }

    public static List<Subscriber> get(String route) {
        return SUBSCRIBERS.get(route);
    }

    public static void put(String route, Subscriber subscriber) {

        // Invalid input is dropped silently rather than thrown.
        if (null == route || route.length() == 0 || null == subscriber) {
            return;
        }

        List<Subscriber> subList = SUBSCRIBERS.get(route);

        if (null == subList) {
            subList = new ArrayList<>();
            subList.add(subscriber);
            SUBSCRIBERS.put(route, subList);
        } else {
            // A subscriber equal to one already listed is not added twice; a new route starts its
            // own list.
            if (subList.contains(subscriber))
                return;
            subList.add(subscriber);
            return;
        }
    }
}
