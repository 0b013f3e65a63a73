/*
 * Base for feed entries that can be retweeted. The user list starts empty and the count starts at
 * zero, so readers need no null check. The count is a separate field and is not derived from the
 * list size.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.android.internal.util.Predicate;

import java.util.ArrayList;
import java.util.List;

/**
 *  支持转推的feed
 */
public class SupportTweetFeedBean extends UserPublishFeedBean {

    /** 转推用户列表 */
    public List<TweetUserInfoBean> tweetUsers = new ArrayList<>();

    /** 转推数量 */
    public int tweetUserCount = 0;

    public boolean isTweet = false;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
