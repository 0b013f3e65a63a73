/*
 * Groups a system time string, one banner and a list of feed entries, with public fields and no
 * behaviour of its own.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.android.internal.util.Predicate;

import java.util.List;

public class AggregationContainerBean {
    public String systemTime;

    public AggregationBannerBean banner;
    public List<BaseFeedBean> feeds;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
