/*
 * Shop feed entry that adds a discount count, new count, shop id, update-list flag and request id
 * on top of picture posts.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.android.internal.util.Predicate;

public class WeiShopUpdateAndDiscountFeedBean extends UserPublishPicFeedBean {
    public int disCountCount;
    public String shopId;
    public int newCount;
    public boolean showUpdateList;
    public String reqID;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
