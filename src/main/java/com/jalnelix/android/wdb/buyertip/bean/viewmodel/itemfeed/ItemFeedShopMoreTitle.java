package com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed;

import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;

import java.io.Serializable;

/**
 * The title above other goods of the same shop.
 */
public class ItemFeedShopMoreTitle implements ItemFeedCardType, Serializable {

    @Override
    public int getViewType() {
        return 4112;
    }
}
