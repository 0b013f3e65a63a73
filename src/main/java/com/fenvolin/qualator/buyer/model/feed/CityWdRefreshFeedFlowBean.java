/*
 * Feed card for one shop, nested under feed, with its top items as CommodityDetailBean entries and
 * its shop links as strings; it has no logic.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.fenvolin.qualator.buyer.model.commodity.CommodityDetailBean;

import java.util.List;

public class CityWdRefreshFeedFlowBean extends BaseFeedBean {
    public CityWideWdRefreshItems feed;

    public static class CityWideWdRefreshItems {
        public List<CommodityDetailBean> topItems;
        public String distance;
        public String shopId;
        public String shopName;
        public String shopLogo;
        public String moreShopUrl;
        public String shopDetailUrl;

    }
}
