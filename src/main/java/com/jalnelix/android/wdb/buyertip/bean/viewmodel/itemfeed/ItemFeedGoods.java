package com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed;

import com.jalnelix.android.wdb.buyertip.bean.base.*;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;

import java.io.Serializable;

/**
 * The item the item feed is about.
 */
public class ItemFeedGoods extends ItemInfoBean implements ItemFeedCardType, Serializable {
    public int pictureIndex;

    @Override
    public int getViewType() {
        return 4097;
    }
}
