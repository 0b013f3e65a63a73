/*
 * Groups a favorite flag, a FeedFlowUserInfo, a list of BaseFeedBean feeds and a system time
 * string into one data holder with no logic.
 */
package com.fenvolin.qualator.buyer.model;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.model.feed.BaseFeedBean;
import com.fenvolin.qualator.buyer.model.feed.FeedFlowUserInfo;

import java.util.ArrayList;
import java.util.List;

public class ProfileBean {
    //是否收藏了该店铺，true表示收藏
    public boolean isFavorite;
    public FeedFlowUserInfo mUserInfo;
    /**
     * Starts as an empty list rather than null, so callers can add to it or iterate it without a
     * null check.
     */
    public List<BaseFeedBean> mFeeds = new ArrayList<BaseFeedBean>();
    public String systemTime;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
