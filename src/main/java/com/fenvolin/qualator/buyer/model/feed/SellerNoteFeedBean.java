/*
 * Note feed entry that adds an author id, face image, title and an integer favorite value on top
 * of retweet support.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.android.internal.util.Predicate;

public class SellerNoteFeedBean extends SupportTweetFeedBean {
    public String author_id;
    public String face_img;
    public int favorite;
    public String title;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
