package com.jalnelix.android.wdb.buyertip.bean.response;

import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedCardHalfSpan;

import java.io.Serializable;
import java.util.List;

/**
 * One page of recommended buyer tip cards.
 */
public class BuyerTipsMPRecFeedResponse implements Serializable {
    public List<ItemFeedCardHalfSpan> buyerExperienceCards;
}
