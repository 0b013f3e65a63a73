/*
 * Keeps a static registry from event names to lists of Subscriber entries, filled once by the
 * static initializer with three TalkChatActivity methods, each bound to one event name and
 * ThreadMode.POST. put adds a subscriber to its event's list and creates the list on first use.
 * get returns that list, or null for an event nobody registered.
 */
package com.jalnelix.android.wdb.talk;

import androidx.annotation.Keep;

import com.jalnelix.android.messager.core.Subscriber;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.ThreadMode;
import com.jalnelix.android.wdb.talk.ui.activity.TalkChatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class MessagerBundleSubscriberCenter {

    /**
     * Raw map from event name to a List of Subscriber objects.
     */
    private static final Map SUBSCRIBERS = new HashMap();

    public static void put(String event, Subscriber subscriber) {
        // Null or empty event names and null subscribers are dropped without any signal.
        if (event == null || event.length() == 0 || subscriber == null) {
            return;
        }
        List subscribers = (List) SUBSCRIBERS.get(event);
        if (subscribers == null) {
            subscribers = new ArrayList();
            subscribers.add(subscriber);
            SUBSCRIBERS.put(event, subscribers);
        } else if (subscribers.contains(subscriber)) {
            return;
        } else {
            subscribers.add(subscriber);
        }
    }

    public static List get(String event) {
        return (List) SUBSCRIBERS.get(event);
    }

    static {
        // Each entry names the TalkChatActivity method, its single WDMessage parameter and the
        // event it listens for.
        Subscriber subscriber;
        subscriber = Subscriber.create(TalkChatActivity.class)
                .setMethodSubscriber("changeGroup", new Class[]{WDMessage.class}, "EVENT_MENU_ACTION", ThreadMode.POST);
        put("EVENT_MENU_ACTION", subscriber);
        subscriber = Subscriber.create(TalkChatActivity.class)
                .setMethodSubscriber("purpleGroupSetting", new Class[]{WDMessage.class}, "purple_group_setting", ThreadMode.POST);
        put("purple_group_setting", subscriber);
        subscriber = Subscriber.create(TalkChatActivity.class)
                .setMethodSubscriber("initGroup", new Class[]{WDMessage.class}, "EVENT_INIT_CHAT_GROUP_ACTION", ThreadMode.POST);
        put("EVENT_INIT_CHAT_GROUP_ACTION", subscriber);
    }
}
