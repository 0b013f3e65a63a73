/*
 * Holds one promotion on an item: its type, name, discount, time bounds and a list of
 * full-reduction rules. The discount and each rule's amounts are formatted for display through
 * NumberParser.parseDivision with a divisor of 100.0.
 */
package com.fenvolin.qualator.buyer.model.shop;

import com.jalnelix.android.wdb.business.tool.NumberParser;

import java.io.Serializable;
import java.util.List;

/**
 * Item的优惠信息
 */
public class ItemPreferenceBean implements Serializable{

    // 优惠类型 各种extra信息不一样 需要判断type
    public int type;

    // 活动名称 如 限时优惠
    public String name;

    // 大多数活动下 有需要显示的折扣信息
    public int discount;

    // 是否有满额优惠 为true 需要请求http获取满额优惠信息
    public int isNoLimit;

    // item优惠后的最低价 如果有值则表示 是降价商品
    public String itemPromotionPrice;
    public String itemPromotionLowPrice;
    public String itemPromotionHighPrice;
    public Long startTime;
    public Long endTime;

    /**
     * Each PromotionBean supplies the full and reduce strings that getReduceMsg formats.
     */
    public List<PromotionBean> mjPromotionList;
    // 距离活动结束时间 单位ms
    public Long endTimeLeft;
    public Long startTstartTimeLeft;

    // 渠道订单标识 1代表渠道订单 0普通订单
    public boolean orderChannel;

    // 秒杀剩余数量
    public String limitCount;

    // 获取减额消息
    public String getReduceMsg() {
        String printStr = "";
        StringBuilder sb = new StringBuilder("");
        // A null or empty mjPromotionList leaves the result as the empty string, not null.
        if (mjPromotionList != null && mjPromotionList.size() != 0) {
            for (int i=0; i<mjPromotionList.size(); i++) {
                PromotionBean object = mjPromotionList.get(i);
                // A separator goes before every entry except the first, so two rules read "满¥a减¥b,
                // 满¥c减¥d", where a to d are the parseDivision results of each full and reduce.
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append("满").append("¥").append(NumberParser.parseDivision(object.full, 100.0)).append("减").append("¥").append(NumberParser.parseDivision(object.reduce, 100.0));
            }
            printStr = sb.toString();
        }
        return printStr;
    }

    // 获取折扣字符串 如 7.0
    public String getDiscountFormat() {
        return NumberParser.parseDivision(discount, 100.0);
    }
}
