package com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed;

import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;

import java.io.Serializable;

/**
 * The footer that unfolds the folded tip cards.
 */
public class ItemFeedLoadMore2 implements ItemFeedCardType, Serializable {
    public String loadMoreText;

    @Override
    public int getViewType() {
        return 4103;
    }
}
