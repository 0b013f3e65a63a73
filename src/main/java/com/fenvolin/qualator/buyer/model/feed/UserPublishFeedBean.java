/*
 * Base for user-published feed entries. The user and place fields start as new empty objects per
 * instance, so they stay non-null until reassigned. The content, distance and HTML5 URL fields
 * start null.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.android.internal.util.Predicate;

/**
 *  用户发布的信息的
 */
public class UserPublishFeedBean extends BaseFeedBean {
    /** 用户信息 */
    public com.fenvolin.qualator.buyer.model.feed.FeedFlowUserInfo user = new FeedFlowUserInfo();

    /** 地理位置信息 */
    public FeedFlowUserPlace place = new FeedFlowUserPlace();

    /** 内容 */
    public String content;

    /** 距离 */
    public String distance;

    public String html5Url;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
