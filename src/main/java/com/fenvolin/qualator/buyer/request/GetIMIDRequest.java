/*
 * Request whose only field is the public shopId.
 */
package com.fenvolin.qualator.buyer.request;

/**
 * @desc 获取卖家ID
 */

public class GetIMIDRequest extends BaseVapRequest {

    public String shopId;
}
