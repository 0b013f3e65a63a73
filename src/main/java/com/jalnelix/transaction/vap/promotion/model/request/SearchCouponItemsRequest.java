package com.jalnelix.transaction.vap.promotion.model.request;

import java.io.Serializable;

/**
 * Request of the items a coupon applies to, filtered and sorted.
 */
public class SearchCouponItemsRequest implements Serializable {
    public String shopId;
    public String couponOwnerId;
    public String couponId;
    public String promotionId;
    public int pageNum;
    public int pageSize;
    public String tabKey;
    public String keyWord;
    public boolean asc;
    public String minPrice;
    public String maxPrice;
    public long category;
}
