package com.jalnelix.android.wdb.goods.bean.response;

import java.io.Serializable;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;

import java.util.List;

/**
 * Answer of recommend.leftSlipItems: the recommended items of the page.
 */
public class LeftSlipItemsResp implements Serializable {
    public List<RecommendItemModel> recItems;
}
