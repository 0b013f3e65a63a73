/*
 * Recommendation request whose businessId is picked by build type and whose extra input travels in
 * the nested RecommendRequestParam.
 */
package com.fenvolin.qualator.buyer.request;

import com.fenvolin.qualator.buyer.util.Builder;

public class RecommendRequest extends BaseVapRequest {

    /****
     * 148->正式 182->测试
     *****/
    public String businessId;

    public RecommendRequestParam requestParams;

    /**
     * Builder.isDebug() is read once here, so a debug build sends 182 and any other build sends
     * 148. setBusinessId can still override it afterwards.
     */
    public RecommendRequest() {
        if(Builder.isDebug()){
            businessId = "182";
        } else {
            businessId = "148";
        }

    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public RecommendRequestParam getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(RecommendRequestParam requestParams) {
        this.requestParams = requestParams;
    }

    /**
     * Holds the user selection string sent as requestParams.
     */
    public static class RecommendRequestParam {

        public String userSelectStr;


        public String getUserSelectStr() {
            return userSelectStr;
        }

        public void setUserSelectStr(String userSelectStr) {
            this.userSelectStr = userSelectStr;
        }
    }
}
