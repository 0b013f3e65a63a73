/*
 * Request fields for fetching recommended goods for one item in one shop, sent as a BaseRequest.
 */
package com.fenvolin.qualator.buyer.goodsdetail.bean.request;

import com.jalnelix.vap.android.BaseRequest;

public class RecommendGoodsRequest extends BaseRequest {
    public String itemId;
    public String shopId;
    public String spoor;
    public String adsk;

    /**
     * Only itemId and shopId appear in this string; spoor and adsk are left out.
     */
    @Override
    public String toString() {
        return "RecommendGoodsRequest{" +
                "itemId='" + itemId + '\'' +
                ", shopId='" + shopId + '\'' +
                '}';
    }
}
