/*
 * Builds a static table from message namespace to a list of Subscriber entries when the class
 * loads, and serves it through get and put. Only purpleClubPaySuccess is filled here, pointing at
 * LiveFragment.onPurpleVPaymentMessage(WDMessage) with ThreadMode.MAIN.
 */
package com.jalnelix.android.wdb.melrelor;

import androidx.annotation.Keep;

import com.jalnelix.android.messager.core.Subscriber;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class MessagerBundleSubscriberCenter {

    private final static Map SUBSCRIBERS = new HashMap<>();

    static {
        com.jalnelix.android.wdb.melrelor.MessagerBundleSubscriberCenter.put("purpleClubPaySuccess", Subscriber.create(com.jalnelix.android.wdb.melrelor.activity.LiveFragment.class).setMethodSubscriber("onPurpleVPaymentMessage", new Class[]{WDMessage.class}, "purpleClubPaySuccess", ThreadMode.MAIN));

    }

    /**
     * Returns the stored list itself, or null for any namespace that was never put.
     */
    public static List get(String namespace) {
        return (List) SUBSCRIBERS.get(namespace);
    }

    /**
     * Ignores a null or empty namespace and a null subscriber, and skips a subscriber the list
     * already contains by equals.
     */
    public static void put(String namespace, Subscriber subscriber) {
        if (namespace != null && namespace.length() != 0 && subscriber != null) {
            List lists = (List) SUBSCRIBERS.get(namespace);
            if (lists == null) {
                lists = new ArrayList();
                lists.add(subscriber);
                SUBSCRIBERS.put(namespace, lists);
            } else {
                if (lists.contains(subscriber)) {
                    return;
                }

                lists.add(subscriber);
            }
        }

    }
}
