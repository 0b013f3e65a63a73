/*
 * Keeps a static registry that maps a message name to the list of subscribers for that message.
 * The registry is filled once, in the static initializer, when the class is first used. Each entry
 * names a target class, a method on it that takes one WDMessage, the message name and the POST
 * thread mode. get reads a name's list, and put adds to it.
 */
package com.jalnelix.android.wdb.compat;

import androidx.annotation.Keep;

import com.jalnelix.android.messager.core.Subscriber;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.ThreadMode;
import com.jalnelix.android.wdb.business.common.recommend.holder.RecommendV1ViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.StaggeredRecommendV1ViewHolder;
import com.jalnelix.android.wdb.business.ui.collect.CommonCollectBtn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class MessagerBundleSubscriberCenter {
    /**
     * Raw map from message name to a mutable ArrayList of Subscriber; get hands out the stored
     * list itself, so changes a caller makes to it change the registry.
     */
    private static final Map SUBSCRIBERS = new HashMap<String, List<Subscriber>>();

    static {
        String name0 = "user_collect";
        put(name0, Subscriber
                .create(CommonCollectBtn.class)
                .setMethodSubscriber("handleCollectNotify", new Class[]{WDMessage.class}, name0, ThreadMode.POST)
        );
        // One message name can have several subscribers; this name gets two, one per recommend
        // view holder type.
        String name1 = "notify_recommend_item_change";
        put(name1, Subscriber
                .create(RecommendV1ViewHolder.class)
                .setMethodSubscriber("refreshOrdersNum", new Class[]{WDMessage.class}, name1, ThreadMode.POST)
        );
        // A second put under an existing name appends to that name's list, so
        // notify_recommend_item_change resolves to both holders in this insertion order.
        put(name1, Subscriber
                .create(StaggeredRecommendV1ViewHolder.class)
                .setMethodSubscriber("refreshOrdersNum", new Class[]{WDMessage.class}, name1, ThreadMode.POST)
        );
    }

    /**
     * Returns null for a name that was never registered, not an empty list.
     */
    public static List get(String name) {
        return (List) SUBSCRIBERS.get(name);
    }

    public static void put(String name, Subscriber sub) {
        // Null or empty names and null subscribers are dropped silently, so a bad registration
        // leaves the map unchanged.
        if (name == null || name.length() == 0 || sub == null) {
            return;
        }
        List list = (List) SUBSCRIBERS.get(name);
        if (list == null) {
            list = new ArrayList();
            list.add(sub);
            SUBSCRIBERS.put(name, list);
        } else if (list.contains(sub)) {
            return;
        } else {
            list.add(sub);
        }
    }
}
