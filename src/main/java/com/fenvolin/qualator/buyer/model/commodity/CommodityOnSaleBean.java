/*
 * Serializable timed-sale settings: display text, start and end times as longs, a purchase limit,
 * a discount type and a channel flag.
 */
package com.fenvolin.qualator.buyer.model.commodity;

import java.io.Serializable;

/**
 * 定时上线的商品Model
 */

public class CommodityOnSaleBean implements Serializable{
    /**
     * 展示文字
     */
    public String promotionDesc;
    /**
     * 上线时间
     */
    public long startTime;
    /**
     * 下线时间
     */
    public long endTime;
    /**
     * 限制购买数目
     */
    public int limitCount;

    /**
     * 打折类型
     */
    public int discountType;

    public boolean mOrderChannel;
}
