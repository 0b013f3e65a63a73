/*
 * Adds a picture list to the retweet-capable user post. The list starts empty and belongs to each
 * instance on its own, so filling one entry's pictures leaves the others untouched.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.android.internal.util.Predicate;

import java.util.ArrayList;
import java.util.List;

public class UserPublishPicFeedBean extends SupportTweetFeedBean {

    /** 图片列表 */
    public List<FeedFlowPicInfo> pics = new ArrayList<>();

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
