package com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed;

import com.jalnelix.android.wdb.buyertip.bean.base.*;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;

import java.io.Serializable;

/**
 * A buyer tip card that takes half a row of the detail feed.
 */
public class ItemFeedCardHalfSpan extends BuyerTipsFeedCardBean implements ItemFeedCardType, Serializable {

    @Override
    public int getViewType() {
        return 4102;
    }
}
