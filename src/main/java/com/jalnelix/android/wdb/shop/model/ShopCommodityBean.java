package com.jalnelix.android.wdb.shop.model;

import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;

import java.io.Serializable;

/**
 * A card of the shop's goods lists. It is a recommendation list entry, so goods, tips (cardType 8
 * no data, 11 all shown, 12 nothing found) and recommendations share one list.
 */
public class ShopCommodityBean extends RecommendItemModel implements Serializable {
}
