package com.fenvolin.lib.im.request.http.bean;

/**
 * 一条订单自动回复设置：confId 为类型（1 新订单，2 老订单），confSwitch 1 为打开，confInfo 为回复内容
 */
public class GetOrderAutoReplyInfo {
    public int confId;
    public int confSwitch;
    public String confInfo;
}
