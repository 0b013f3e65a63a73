/*
 * Request whose businessId depends on the build type and whose payload is a nested shopId and
 * spoor pair.
 */
package com.fenvolin.qualator.buyer.request;

import com.fenvolin.qualator.buyer.util.Builder;

public class SubUnLikeShopRequest extends BaseVapRequest {

    /****
     * 149->正式 183->测试
     *****/
    public String businessId;

    public SubUnLikeShopRequestParam requestParams;

    /**
     * A debug build gets 183 and any other build gets 149, decided once at construction;
     * setBusinessId can override it.
     */
    public SubUnLikeShopRequest() {
        if(Builder.isDebug()){
            businessId = "183";
        } else {
            businessId = "149";
        }
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public SubUnLikeShopRequestParam getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(SubUnLikeShopRequestParam requestParams) {
        this.requestParams = requestParams;
    }

    /**
     * Payload object sent as requestParams; both fields start null until set.
     */
    public static class SubUnLikeShopRequestParam {

        public String shopId;
        public String spoor;

        public String getShopId() {
            return shopId;
        }

        public void setShopId(String shopId) {
            this.shopId = shopId;
        }

        public String getSpoor() {
            return spoor;
        }

        public void setSpoor(String spoor) {
            this.spoor = spoor;
        }
    }
}
