package com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed;

import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;

import java.io.Serializable;

/**
 * The title above the recommended tips of the detail feed.
 */
public class TipsDetailRecTitle implements ItemFeedCardType, Serializable {
    public String recText;

    @Override
    public int getViewType() {
        return 4105;
    }
}
