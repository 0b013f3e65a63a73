/*
 * Request extending BaseVapRequest that adds one encoded order id string.
 */
package com.fenvolin.qualator.buyer.model.pay;

import com.fenvolin.qualator.buyer.request.BaseVapRequest;

public class ReqPayInfo extends BaseVapRequest {
    /**
     * Fixing this value keeps serialized forms compatible across edits; changing it makes older
     * serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -5400926507157598647L;
    private String encodeOrderId;

    public String getEncodeOrderId() {
        return encodeOrderId;
    }

    public void setEncodeOrderId(String encodeOrderId) {
        this.encodeOrderId = encodeOrderId;
    }
}
