package com.jalnelix.android.wdb.business.common.recommend.message;

import java.lang.ref.WeakReference;

/** Posted when a page with a recommend list comes back to the front: the page and its list source. */
public class ItemFeedBack {
    public WeakReference<Object> activityRef;
    public String source;
}
