package com.jalnelix.android.wdb.follow.model;

import java.io.Serializable;

/**
 * The promotion ("fans top") state of a feed, copied onto the feed card when it changes.
 */
public class BaseFansTopBean implements Serializable {
    public int promotionStatus;
    public String promotionText;
    public String promotionUrl;
}
