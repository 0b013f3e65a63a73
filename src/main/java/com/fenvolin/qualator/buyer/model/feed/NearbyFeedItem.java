package com.fenvolin.qualator.buyer.model.feed;

import java.io.Serializable;

/**
 * A feed of the nearby feed list: its id and when it was posted.
 */
public class NearbyFeedItem implements Serializable {
    public String feedId;
    public String time;
}
