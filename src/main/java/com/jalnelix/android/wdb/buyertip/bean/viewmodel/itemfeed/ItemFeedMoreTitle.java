package com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed;

import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;

import java.io.Serializable;

/**
 * The title above similar goods.
 */
public class ItemFeedMoreTitle implements ItemFeedCardType, Serializable {

    @Override
    public int getViewType() {
        return 4101;
    }
}
