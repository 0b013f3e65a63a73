package com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed;

import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;

import java.io.Serializable;

/**
 * The row that loads more tip cards; count is how many are left.
 */
public class ItemFeedLoadMore implements ItemFeedCardType, Serializable {
    public String loadMoreText;
    public long count;

    @Override
    public int getViewType() {
        return 4100;
    }
}
