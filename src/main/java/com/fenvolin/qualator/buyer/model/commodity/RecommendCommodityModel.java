/*
 * Holds the recommended commodity list, null until assigned.
 */
package com.fenvolin.qualator.buyer.model.commodity;

import java.util.List;

public class RecommendCommodityModel {
	public List<WeiShopCommodityBean> recItemList;
}
