package com.fenvolin.qualator.buyer.router;

import android.content.Context;

import com.jalnelix.android.wdb.route.RouteUtils;

/**
 * Opens the pages that the older buyer pages lead to, by the app's links.
 */
public final class FeedEventTracker {

    private FeedEventTracker() {
    }

    /** Opens the main tabs on the named tab ("home" opens the home tab). */
    public static boolean openTab(Context context, String tab) {
        return RouteUtils.route(context, RouteUtils.getRouteURL(tab));
    }
}
