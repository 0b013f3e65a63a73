package com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed;

import com.jalnelix.android.wdb.buyertip.bean.base.*;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;

import java.io.Serializable;

/**
 * A buyer tip card that takes the full row of the item feed.
 */
public class ItemFeedCardFullSpan extends BuyerTipsFeedCardBean implements ItemFeedCardType, Serializable {
    public boolean highQuality;

    @Override
    public int getViewType() {
        return 4099;
    }
}
