package com.jalnelix.android.wdb.business.common.recommend.message;

import java.io.Serializable;

/** The user marked a goods as unwanted on the page whose toString is activityString. */
public class CommodityNegativeEvent implements Serializable {
    public String activityString;
    public String itemId;
}
