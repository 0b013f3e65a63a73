package com.jalnelix.android.wdb.buyertip.bean.base;

import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;

/**
 * A tip card of a tag page; shown with the two-column tip card.
 */
public class BuyerTipsTagBean extends BuyerTipsFeedCardBean implements ItemFeedCardType {

    @Override
    public int getViewType() {
        return 4102;
    }
}
