/*
 * WeiShopDetailInfoBean extended with an int coupon flag, hasCoupon.
 */
package com.fenvolin.qualator.buyer.model.commodity;

import com.fenvolin.qualator.buyer.model.shop.WeiShopDetailInfoBean;

public class CommodityShopInfoBean extends WeiShopDetailInfoBean {
    public int hasCoupon;
}
