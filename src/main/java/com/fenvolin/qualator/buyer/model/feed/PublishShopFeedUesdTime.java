package com.fenvolin.qualator.buyer.model.feed;

import java.util.List;

/**
 * 用户购买后，可选时间Bean
 */
public class PublishShopFeedUesdTime {
    /**
     * 规则
     */
    public String rule;
    /**
     * 过滤规则的时间：今天
     */
    public List<Long> today;
    /**
     * 过滤规则的时间：明天
     */
    public List<Long> tomorrow;
}
