package com.jalnelix.android.wdb.order.model.response;

import com.jalnelix.android.wdb.order.model.CommodityItem;
import com.jalnelix.android.wdb.order.model.response.similarshop.RecommendShopListResponse;

import java.util.List;

/**
 * The recommend card of the order lists: up to three goods (card 1007, or 1013 with a guide
 * block) or the recommended shops (card 1016).
 */
public class RecommendItemListModel extends CommodityItem {
    public int dataType;
    public List<OrderRecommendItemModel> orderRecommendItemModelList;
    public RecommendGuideInfo recommendGuideInfo;
    public RecommendShopListResponse.Data data;
}
