package com.fenvolin.qualator.buyer.model.userfeeds;

import com.fenvolin.qualator.buyer.model.BaseVapRequestDO;

/**
 * 请求我的说说接口的参数类
 */
public class ReqGetUserMineFeedsParam  extends BaseVapRequestDO {
}
