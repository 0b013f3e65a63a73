package com.jalnelix.android.wdb.follow.model;

import java.io.Serializable;

/**
 * Whether a feed may be promoted; failReason says why not.
 */
public class CheckPromotionFeedResult implements Serializable {
    public boolean canPromote;
    public String failReason;
}
