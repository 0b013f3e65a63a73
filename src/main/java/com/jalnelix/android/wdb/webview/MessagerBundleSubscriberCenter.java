/*
 * Static registry mapping event names to lists of Subscriber objects. It is filled at class load
 * with the ScreenshotPlugin handler for event_screenshot_happened, delivered in POST thread mode.
 * get returns the stored list itself, or null for an unknown name.
 */
package com.jalnelix.android.wdb.webview;

import androidx.annotation.Keep;

import com.jalnelix.android.messager.core.Subscriber;
import com.jalnelix.android.messager_annotation.ThreadMode;
import com.jalnelix.android.wdb.webview.plugin.buyer.ScreenshotPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class MessagerBundleSubscriberCenter {
    private static final Map SUBSCRIBERS = new HashMap();

    static {
        // screenShotHappened takes no parameters, hence the empty Class array.
        put("event_screenshot_happened", Subscriber.create(ScreenshotPlugin.class).setMethodSubscriber("screenShotHappened", new Class[0], "event_screenshot_happened", ThreadMode.POST));
    }

    public static List get(String str) {
        return (List) SUBSCRIBERS.get(str);
    }

    /**
     * Null or empty names and null subscribers are ignored. A subscriber already in the list,
     * compared by equals, is not added twice.
     */
    public static void put(String str, Subscriber subscriber) {
        if (str == null || str.length() == 0 || subscriber == null) {
            return;
        }
        List<Subscriber> list = (List) SUBSCRIBERS.get(str);
        if (list == null) {
            list = new ArrayList<>();
            list.add(subscriber);
            SUBSCRIBERS.put(str, list);
        } else if (list.contains(subscriber)) {
        } else {
            list.add(subscriber);
        }
    }
}
