package com.fenvolin.qualator.buyer.model.feed;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the nearby feed list, with the title shown when it is empty.
 */
public class NearbyPageData implements Serializable {
    public String title;
    public List<NearbyFeedItem> feeds;
}
