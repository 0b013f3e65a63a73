/*
 * Records which classes and methods receive which message names, and hands back those lists by
 * name. The registrations are made once, by the static block, when the class is first loaded. put
 * creates a list on a name's first use and adds to it after that. It skips null or empty names,
 * null subscribers and subscribers already in the list. get then returns the shared list for a
 * name.
 */
package com.jalnelix.android.wdb.follow;

import androidx.annotation.Keep;

import com.jalnelix.android.messager.core.Subscriber;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.ThreadMode;
import com.jalnelix.android.wdb.follow.activity.DynamicDetailActivity;
import com.jalnelix.android.wdb.follow.viewHolder.BuyerHeartFeedViewHolder2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class MessagerBundleSubscriberCenter {
    private static final Map SUBSCRIBERS = new HashMap();

    /**
     * Returns null, not an empty list, for a name with no subscribers.
     */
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

    static {
        // Each entry names the receiving class, its method and argument types, the message name,
        // and ThreadMode.POST.
        put("dynamic_comment_update", Subscriber.create(DynamicDetailActivity.class).setMethodSubscriber("onCommentNumUpdate", new Class[]{WDMessage.class}, "dynamic_comment_update", ThreadMode.POST));
        // Two classes subscribe to this name, so its list ends up holding two subscribers, in the
        // order they are put here.
        put("main_feed_tab_tweet_message", Subscriber.create(BuyerHeartFeedViewHolder2.class).setMethodSubscriber("onFeedTweetEvent", new Class[]{WDMessage.class}, "main_feed_tab_tweet_message", ThreadMode.POST));
        put("main_feed_tab_tweet_message", Subscriber.create(DynamicDetailActivity.class).setMethodSubscriber("onFeedTweetEvent", new Class[]{WDMessage.class}, "main_feed_tab_tweet_message", ThreadMode.POST));
    }
}
