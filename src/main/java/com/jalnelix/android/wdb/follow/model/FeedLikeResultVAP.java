package com.jalnelix.android.wdb.follow.model;

import com.fenvolin.qualator.buyer.model.feed.*;

import java.io.Serializable;

public class FeedLikeResultVAP implements Serializable {
    /**
     * Held as an int, not a boolean; it is 0 when the JSON omits it.
     */
    public int isLike;

}
