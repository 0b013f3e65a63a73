/*
 * Recommendation section of the detail list, fixed to RECOMMEND_COMMODITY_TYPE. It holds a list of
 * shop commodity beans that starts empty.
 */
package com.fenvolin.qualator.buyer.model.commodity;

import java.util.ArrayList;
import java.util.List;

public class CommodityDetailRecommendCommodity extends CommodityDetailBaseGroup {
	
	public List<WeiShopCommodityBean> recommendCommodities = new ArrayList<WeiShopCommodityBean>();
	
	public CommodityDetailRecommendCommodity(int position) {
		super(position);
		type = RECOMMEND_COMMODITY_TYPE;
	}
}
