/*
 * Holds the single shop id sent alongside the inherited request fields.
 */
package com.fenvolin.qualator.buyer.request.box;

import com.fenvolin.qualator.buyer.request.BaseVapRequest;

/**
 * 修复离线消息需要的参数
 */
public class IMBackUserRequest extends BaseVapRequest {
    public String shopId;
}
