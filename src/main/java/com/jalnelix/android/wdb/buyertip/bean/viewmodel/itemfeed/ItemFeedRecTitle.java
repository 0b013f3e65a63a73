package com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed;

import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;

import java.io.Serializable;
import java.util.List;

/**
 * The title above the tip cards of the item feed.
 */
public class ItemFeedRecTitle implements ItemFeedCardType, Serializable {
    public String recText;
    public List<String> headerList;

    @Override
    public int getViewType() {
        return 4098;
    }
}
