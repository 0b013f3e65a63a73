// Stand-in for the SmartSwipe library (com.billy.android.swipe), which no registry serves: names are the ones the app calls; no finger gestures, a consumer opens and closes when the app asks.
package com.billy.android.swipe;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

public final class SmartSwipe {

    private static final Map<Activity, SmartSwipeWrapper> WRAPPERS = new WeakHashMap<>();

    private SmartSwipe() {
    }

    /** The activity's swipe wrapper around its content, made on first use. */
    public static synchronized SmartSwipeWrapper a(Activity activity) {
        SmartSwipeWrapper wrapper = WRAPPERS.get(activity);
        if (wrapper == null) {
            wrapper = new SmartSwipeWrapper(activity.findViewById(android.R.id.content));
            WRAPPERS.put(activity, wrapper);
        }
        return wrapper;
    }
}
