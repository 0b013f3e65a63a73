/*
 * Request with two public string fields, userId and targetId, and no behaviour.
 */
package com.fenvolin.qualator.buyer.request;

public class GetTradeCountRequest extends BaseVapRequest {

    public String userId;

    public String targetId;
}
