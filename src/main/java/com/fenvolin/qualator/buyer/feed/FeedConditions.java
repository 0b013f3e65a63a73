package com.fenvolin.qualator.buyer.feed;

import android.content.Context;

import com.fenvolin.qualator.buyer.login.AuthorityManager;

/**
 * When the home feeds show the follow tab's guide and ask for the count of new dynamics: both are
 * a signed-in user's (the follow feed is theirs).
 */
public class FeedConditions {

    public static boolean shouldShowGuide(Context context) {
        return AuthorityManager.isLogin(context);
    }

    public static boolean shouldLoadNewFeedCount(Context context) {
        return AuthorityManager.isLogin(context);
    }
}
