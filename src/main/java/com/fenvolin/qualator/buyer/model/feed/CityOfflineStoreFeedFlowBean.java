/*
 * Feed card with a nested list of offline store entries under feed; the store fields are plain
 * data. distance is a long here, while CityWdRefreshFeedFlowBean keeps it as a String.
 */
package com.fenvolin.qualator.buyer.model.feed;

import java.util.List;

public class CityOfflineStoreFeedFlowBean extends BaseFeedBean {
    public CityWideOfflineStoreItems feed;
    public int dataType;

    public static class CityWideOfflineStoreItems {
        public List<WeiShopCityOfflineStoreItemBean> wdFreshShopDOList;
    }

    public static class WeiShopCityOfflineStoreItemBean {
        public String shopId;
        public String shopName;
        public String shopLogo;
        public long distance;
        public String shopAddress;
        public String shopNote;
        public int shopGrade;
    }
}
