/*
 * Request carrying one itemId, settable directly or through setItemId.
 */
package com.fenvolin.qualator.buyer.request;

public class RecommendCommodityRequest extends BaseVapRequest {

    public String itemId;

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
