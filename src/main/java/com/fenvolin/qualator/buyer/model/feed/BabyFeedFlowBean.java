/*
 * Picture feed entry that adds a liked flag and a request id to the pictures, retweet users and
 * poster data it inherits.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.android.internal.util.Predicate;

/**
 * 宝贝介绍
 */
public class BabyFeedFlowBean extends UserPublishPicFeedBean {

    /**
     * 是否已经被喜欢
     */
    public boolean favorite;

    /**
     * 请求Id
     */
    public String reqID;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

}
