/*
 * Request carrying one userId, settable directly or through setUserId.
 */
package com.fenvolin.qualator.buyer.request;

/**
 * @desc IM送达检查
 */

public class IMReceiverCheckRequest extends BaseVapRequest{

    public String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
