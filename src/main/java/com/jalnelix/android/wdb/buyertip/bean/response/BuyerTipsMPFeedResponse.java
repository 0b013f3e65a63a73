package com.jalnelix.android.wdb.buyertip.bean.response;

import com.jalnelix.android.wdb.buyertip.bean.base.*;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedCardFullSpan;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedGoods;

import java.io.Serializable;
import java.util.List;

/**
 * Tip cards of one item with the item, sharing and what is left to load.
 */
public class BuyerTipsMPFeedResponse implements Serializable {
    public List<ItemFeedCardFullSpan> buyerExperienceCards;
    public ItemFeedGoods currentItemInfo;
    public long recExptotalNum;
    public FloodDataBean floodData;
    public BuyerTipsShareInfo shareInfo;
    public List<AuthorInfo> recUserList;
    public int more;
    public String showKeyword;
}
