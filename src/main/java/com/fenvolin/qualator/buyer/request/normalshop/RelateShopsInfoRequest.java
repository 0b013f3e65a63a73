/*
 * Wraps a nested RelateShopsRequestChild parameter object and an int business id, both public and
 * also settable through setters, on top of the inherited fields.
 */
package com.fenvolin.qualator.buyer.request.normalshop;

import com.fenvolin.qualator.buyer.request.BaseVapRequest;

/**
 * Normal店铺,联营店铺根据店铺ID取信息
 */
public class RelateShopsInfoRequest extends BaseVapRequest {
    public RelateShopsRequestChild requestParams;

    public int businessId;

    public void setRequestParams(RelateShopsRequestChild requestParams) {
        this.requestParams = requestParams;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }
}
