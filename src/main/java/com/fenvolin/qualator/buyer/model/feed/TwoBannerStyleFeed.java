/*
 * Feed entry for small banners; list starts empty rather than null.
 */
package com.fenvolin.qualator.buyer.model.feed;

import java.util.ArrayList;
import java.util.List;

/**
 * 小的Banner广告条
 */
public class TwoBannerStyleFeed extends BaseFeedBean {

    public List<TwoBannerStyleFeedItem> list = new ArrayList<>();
}
