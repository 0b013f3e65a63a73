/*
 * Keeps a static registry that maps a channel key to the list of Subscriber entries for that
 * channel. The static block registers MainTabsActivity's onSkinChangeEvent(WDMessage) for
 * "event_skin_change" on the POST thread mode, and get returns the list for a key.
 */
package com.jalnelix.android.wdb.main;

import androidx.annotation.Keep;

import com.jalnelix.android.messager.core.Subscriber;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.ThreadMode;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class MessagerBundleSubscriberCenter {

	/**
	 * Raw map from channel key to a List of Subscriber; get returns null for a key that was never
	 * put.
	 */
	private static final Map SUBSCRIBERS = new HashMap();

	static {
		put("event_skin_change", Subscriber.create(MainTabsActivity.class)
                .setMethodSubscriber("onSkinChangeEvent", new Class[]{WDMessage.class}, "event_skin_change", ThreadMode.POST));
	}

	public static List get(String channelKey) {
		return (List)SUBSCRIBERS.get(channelKey);
	}

	public static void put(String channelKey, Subscriber subscriber) {
		// Null or empty keys and null subscribers are ignored; the first subscriber for a key
		// creates its list, and a subscriber already in the list (by equals) is not added again.
		if (channelKey != null && channelKey.length() != 0 && subscriber != null) {
			List subscribers = (List)SUBSCRIBERS.get(channelKey);
			if (subscribers == null) {
				ArrayList newList = new ArrayList();
				newList.add(subscriber);
				SUBSCRIBERS.put(channelKey, newList);
			} else if (!subscribers.contains(subscriber)) {
				subscribers.add(subscriber);
			}
		}
	}
}
