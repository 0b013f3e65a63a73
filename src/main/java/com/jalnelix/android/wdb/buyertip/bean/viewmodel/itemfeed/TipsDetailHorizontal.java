package com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed;

import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;

import java.io.Serializable;
import java.util.List;

/**
 * A horizontal row of other tips of the same item.
 */
public class TipsDetailHorizontal implements ItemFeedCardType, Serializable {
    public List<ItemFeedCardFullSpan> buyerExperienceCards;
    public long recExptotalNum;
    public String itemId;
    public String adsk;

    @Override
    public int getViewType() {
        return 4114;
    }
}
