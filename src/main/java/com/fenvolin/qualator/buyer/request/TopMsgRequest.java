/*
 * Request naming a shopId, with topStatus and newsType both defaulting to 1.
 */
package com.fenvolin.qualator.buyer.request;

/**
 * @desc 微店置顶
 */

public class TopMsgRequest extends BaseVapRequest {

    public String shopId;

    public int topStatus = 1;

    public int newsType = 1;

}
