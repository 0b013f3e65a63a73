package com.jalnelix.android.wdb.goods.bean.response;

import com.jalnelix.android.wdb.goods.model.Recommendation.WeiShopCommodityBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Answer of getRecommendItems: how the shop's items were chosen (1 picked by the shop, else
 * computed) and the items.
 */
public class RecommendGoodsResponse implements Serializable {
    public int recommendType;
    /** Starts empty, so an answer without the field can still be iterated. */
    public List<WeiShopCommodityBean> recItemList = new ArrayList<WeiShopCommodityBean>();
}
