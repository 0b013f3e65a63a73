/*
 * Nested feed bean: feed holds a list of town cards, and each card pairs a town info object with
 * its street items, a feed count and utParam.
 */
package com.fenvolin.qualator.buyer.model.feed;

import java.util.List;

public class LikeTownModel extends BaseFeedBean {
    public LikeTownBean feed;

    public static class LikeTownBean{
        public List<TownCardBean> feedData;
    }

    public static class TownCardBean{
        public HomeTownDo cityInfoDO;
        public List<HomeStreetItem> cityFeedInfoDOList;
        public int feedsCount;
        public String utParam;
    }

    public static class HomeStreetItem{
        public String status;
        public HomeStreetDo feedsDataObj;
        public String cityName;
    }
}
