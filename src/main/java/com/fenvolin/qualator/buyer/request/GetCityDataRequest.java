/*
 * Request carrying a single mdValue string, set directly or through setMdValue.
 */
package com.fenvolin.qualator.buyer.request;

/**
 * @desc 遍历城市
 */

public class GetCityDataRequest extends BaseVapRequest {

    public String mdValue;

    public void setMdValue(String mdValue) {
        this.mdValue = mdValue;
    }
}
