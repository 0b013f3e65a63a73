package com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed;

import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;

import java.io.Serializable;

/**
 * The author card of the tip detail; it wraps the same head as row 0.
 */
public class TipsDetailFollow implements ItemFeedCardType, Serializable {
    public TipsDetailHead data;

    @Override
    public int getViewType() {
        return 4116;
    }
}
