/*
 * Keeps a static registry that maps a message name to a list of subscribers. put adds a subscriber
 * under a name, and get returns that name's list, or null if the name has none. Nothing in this
 * class calls put, so the map starts empty.
 */
package com.jalnelix.android.wdb.brirozo;

import androidx.annotation.Keep;

import com.jalnelix.android.messager.core.Subscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class MessagerBundleSubscriberCenter {
    private static final Map SUBSCRIBERS = new HashMap();

    public static List get(String str) {
        return (List) SUBSCRIBERS.get(str);
    }

    public static void put(String str, Subscriber subscriber) {
        if (str != null && str.length() != 0) {
            if (subscriber != null) {
                List list = (List) SUBSCRIBERS.get(str);
                if (list == null) {
                    list = new ArrayList();
                    list.add(subscriber);
                    SUBSCRIBERS.put(str, list);
                } else if (!list.contains(subscriber)) {
                    list.add(subscriber);
                }
            }
        }
    }
}
