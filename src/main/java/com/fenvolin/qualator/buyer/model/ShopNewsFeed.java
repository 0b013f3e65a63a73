/*
 * Base class that gives each feed item a frontType value, which the FeedData classes of the three
 * news responses inherit.
 */
package com.fenvolin.qualator.buyer.model;

import com.android.internal.util.Predicate;

public class ShopNewsFeed {
    /**
     * 新鲜事类型
     */
    public int frontType;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

}
