/*
 * Request to clear footprint records of one kind, chosen by footerType; an unset footerType stays
 * 0.
 */
package com.fenvolin.qualator.buyer.request;

public class FootprintClearRequest extends BaseVapRequest {

    private int footerType; //1-商品 2-微店 3-风向

    public int getFooterType() {
        return footerType;
    }

    public void setFooterType(int footerType) {
        this.footerType = footerType;
    }
}
