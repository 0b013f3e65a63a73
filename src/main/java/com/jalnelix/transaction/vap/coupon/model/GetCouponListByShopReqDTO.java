package com.jalnelix.transaction.vap.coupon.model;

import java.io.Serializable;
import java.util.List;

/**
 * Request of the coupons of a shop.
 */
public class GetCouponListByShopReqDTO implements Serializable {
    public String shopId;
    public void setShopId(String shopId) {
        this.shopId = shopId;
    }
    /** The items whose coupons are asked for (the goods pages), and who asks. */
    public List<String> itemIdList;
    public String querySource;
    public void setItemIdList(List<String> itemIdList) {
        this.itemIdList = itemIdList;
    }
    public void setQuerySource(String querySource) {
        this.querySource = querySource;
    }
}
