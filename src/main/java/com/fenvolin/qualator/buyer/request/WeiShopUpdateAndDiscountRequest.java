/*
 * Paged request marked with the Export annotation and extending BasePageRequest, for one shop's
 * updates. It holds maxTime as a long and shopUpdateType as an int. Its accessors only read or
 * assign these fields.
 */
package com.fenvolin.qualator.buyer.request;

import com.qualator.framework.annotation.Export;

@Export
public class WeiShopUpdateAndDiscountRequest extends BasePageRequest{
    public String shopId;
    public long maxTime;




    public int shopUpdateType;
    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setMaxTime(long maxTime) {
        this.maxTime = maxTime;
    }

    public int getShopUpdateType() {
        return shopUpdateType;
    }

    public void setShopUpdateType(int shopUpdateType) {
        this.shopUpdateType = shopUpdateType;
    }
}
