package com.jalnelix.android.wdb.im.thor.model;

/**
 * 聊天页顶部优惠浮条：是否显示、文案、需要高亮的面额、跳转链接、店铺与优惠类型
 */
public class DiscountInfoResponse {
    public boolean needShowFloat;
    public String copywriting;
    public String denomination;
    public String jumpUrl;
    public String shopId;
    /** 1 红包，2 优惠券 */
    public int type;
}
