/*
 * Turns a response's flat item list into day groups for display. parseResponse walks the items and
 * derives each item's year and day of year from its epoch time in the default calendar. It writes
 * a relative or absolute date label back into the item and files the item in a HashMap under a
 * group built from those values. The pairs are then flattened into the result's group list, and
 * maxTime and systemTime are copied across. The method changes the input items and reads only its
 * argument, never this instance's fields.
 */
package com.fenvolin.qualator.buyer.model.commodity;

import androidx.core.util.Pair;

import com.fenvolin.qualator.buyer.model.shop.WeiShopDetailInfoBean;
import com.fenvolin.qualator.buyer.model.shop.WeiShopUpdateAndDiscountGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WeiShopUpdateAndDiscountVapModel {

    public boolean collected; //是否是被动关注过的店铺。
    public boolean specialCollect; //是否特殊关注店铺
    public WeiShopDetailInfoBean shopInfo;
    public List<WeiShopCommodityBean> data;
    public long systemTime;


    /**
     * A null or empty data list yields a response with groups null and maxTime 0; only systemTime
     * is copied.
     */
    public WeiShopUpdateAndDiscountResponse parseResponse(WeiShopUpdateAndDiscountVapModel vapModel) {
        WeiShopUpdateAndDiscountResponse bean = new WeiShopUpdateAndDiscountResponse();
        List<WeiShopCommodityBean> commodityBeans = vapModel.data;
        if (null != commodityBeans && commodityBeans.size() > 0) {
            List<WeiShopUpdateAndDiscountGroup> groups = new ArrayList<>();
            Map<WeiShopUpdateAndDiscountGroup, Pair<WeiShopUpdateAndDiscountGroup, ArrayList<WeiShopCommodityBean>>> groupMap = new HashMap<>();
            for (WeiShopCommodityBean weiShopCommodityBean : commodityBeans) {
                // The current time is sampled for each item, so a run that crosses midnight can
                // label later items against the new day.
                Date nowDate = new Date();
                Date commTime = new Date(weiShopCommodityBean.time);
                Calendar commodityD = Calendar.getInstance();
                commodityD.setTime(commTime);
                weiShopCommodityBean.dayInYear = commodityD.get(Calendar.DAY_OF_YEAR);
                weiShopCommodityBean.year = commodityD.get(Calendar.YEAR);
                Calendar now = Calendar.getInstance();
                now.setTime(nowDate);
                int dayOfYearNow = now.get(Calendar.DAY_OF_YEAR);
                int yearNow = now.get(Calendar.YEAR);
                // Stepping back one day through Calendar crosses the year boundary: on 1 January
                // the previous day is 31 December of the prior year, which a plain same-year check
                // would miss.
                now.add(Calendar.DAY_OF_YEAR, -1);
                boolean isYesterday = now.get(Calendar.YEAR) == weiShopCommodityBean.year
                        && now.get(Calendar.DAY_OF_YEAR) == weiShopCommodityBean.dayInYear;
                StringBuilder builder = new StringBuilder();
                // Example: today is 1 January 2024 and the item is dated 31 December 2023. The
                // years differ, but isYesterday lets the item in; its day 365 does not match
                // today's 1, so it gets the yesterday label.
                if (yearNow == weiShopCommodityBean.year || isYesterday) {
                    if (dayOfYearNow == weiShopCommodityBean.dayInYear) {
                        builder.append("今天");
                        weiShopCommodityBean.timeOfString = builder.toString();
                    } else if (isYesterday) {
                        builder.append("昨天");
                        weiShopCommodityBean.timeOfString = builder.toString();
                    } else {
                        // Calendar.MONTH is zero-based, hence the +1.
                        builder.append(commodityD.get(Calendar.MONTH) + 1);
                        builder.append("月");
                        builder.append(commodityD.get(Calendar.DAY_OF_MONTH));
                        builder.append("日");
                        weiShopCommodityBean.timeOfString = builder.toString();
                    }
                } else {
                    // Items from any other year, past or future, get a label with the year in
                    // front.
                    builder.append(commodityD.get(Calendar.YEAR));
                    builder.append("年");
                    builder.append(commodityD.get(Calendar.MONTH) + 1);
                    builder.append("月");
                    builder.append(commodityD.get(Calendar.DAY_OF_MONTH));
                    builder.append("日");
                    weiShopCommodityBean.timeOfString = builder.toString();
                }

                WeiShopUpdateAndDiscountGroup group = new WeiShopUpdateAndDiscountGroup();
                group.year = weiShopCommodityBean.year;
                group.dayInYear = weiShopCommodityBean.dayInYear;
                group.groupName = weiShopCommodityBean.timeOfString;
                // Merging depends on the equals and hashCode of WeiShopUpdateAndDiscountGroup; a
                // fresh group is built for each item, and only the first one per key is kept.
                if (groupMap.containsKey(group)) {
                    groupMap.get(group).second.add(weiShopCommodityBean);
                } else {
                    Pair<WeiShopUpdateAndDiscountGroup, ArrayList<WeiShopCommodityBean>> groupPair = Pair.create(group, new ArrayList<WeiShopCommodityBean>());
                    groupPair.second.add(weiShopCommodityBean);
                    groupMap.put(group, groupPair);
                }
            }
            // HashMap values have no defined order, so the groups come out unsorted by date.
            Iterator<Pair<WeiShopUpdateAndDiscountGroup, ArrayList<WeiShopCommodityBean>>> ite = groupMap.values().iterator();
            while (ite.hasNext()) {
                Pair<WeiShopUpdateAndDiscountGroup, ArrayList<WeiShopCommodityBean>> groupBeanPair = ite.next();
                groupBeanPair.first.commodities = groupBeanPair.second;
                groups.add(groupBeanPair.first);
            }

            groupMap.clear();
            bean.groups = groups;
            // Takes the time of the last item in input order, not the largest time found.
            bean.maxTime = commodityBeans.get(commodityBeans.size() - 1).time;
        }
        bean.systemTime = vapModel.systemTime;
        return bean;
    }


    public static class WeiShopUpdateAndDiscountResponse {
        public List<WeiShopUpdateAndDiscountGroup> groups;
        public long maxTime;
        public long systemTime;
    }
}
