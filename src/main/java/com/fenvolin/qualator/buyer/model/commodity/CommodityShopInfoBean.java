package com.fenvolin.qualator.buyer.model.commodity;

import com.jalnelix.android.wdb.shop.model.WeiShopDetailInfoBean;

public class CommodityShopInfoBean extends WeiShopDetailInfoBean {
    /**
     * Adds hasCoupon as an int to the inherited shop detail fields.
     */
    public int hasCoupon;
}
