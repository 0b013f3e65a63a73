/*
 * Groups new and discounted shop items under a year and day of year, with a display name and an
 * item list. equals and hashCode use year, dayInYear and groupName, while compareTo orders by year
 * and dayInYear only. So two groups on the same day with different names compare as 0 but are not
 * equal.
 */
package com.fenvolin.qualator.buyer.model.shop;

import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;

import java.util.List;

/**
 * 微店上新及降价商品重新按照时间分组
 */
public class WeiShopUpdateAndDiscountGroup implements Comparable<WeiShopUpdateAndDiscountGroup> {
    //年份
    public int year;
    //一年第几天
    public int dayInYear;
    //分组显示名称
    public String groupName;
    //该分组下的商品
    public List<WeiShopCommodityBean> commodities;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WeiShopUpdateAndDiscountGroup group = (WeiShopUpdateAndDiscountGroup) o;

        if (year != group.year) return false;
        if (dayInYear != group.dayInYear) return false;
        return groupName != null ? groupName.equals(group.groupName) : group.groupName == null;

    }

    @Override
    public int hashCode() {
        int result = year;
        result = 31 * result + dayInYear;
        result = 31 * result + (groupName != null ? groupName.hashCode() : 0);
        return result;
    }

    @Override
    public int compareTo(WeiShopUpdateAndDiscountGroup another) {
        // Sorts newest first: a larger year comes before a smaller one whatever the day, and
        // within one year dayInYear 40 comes before dayInYear 12.
        if (this == another) return 0;
        // For a null argument or one of another class, the method returns 1, so this group sorts
        // after it.
        if (another == null || getClass() != another.getClass()) return 1;

        if (this.year > another.year) return -1;
        else if (this.year < another.year) return 1;
        else{
            if(this.dayInYear > another.dayInYear) return -1;
            else if(this.dayInYear < another.dayInYear) return 1;
        }
        return 0;
    }
}
