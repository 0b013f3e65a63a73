package com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed;

import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;

import java.io.Serializable;

/**
 * The title shown when there is nothing to recommend.
 */
public class NoRecContentTitle implements ItemFeedCardType, Serializable {

    @Override
    public int getViewType() {
        return 4113;
    }
}
