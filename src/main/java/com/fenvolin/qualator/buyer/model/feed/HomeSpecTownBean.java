/*
 * Home feed bean for featured towns; each entry pairs a HomeTownDo city record with its feed
 * count.
 */
package com.fenvolin.qualator.buyer.model.feed;

import java.util.List;

public class HomeSpecTownBean extends BaseFeedBean {
    public HomeSpecTownList feed;

    public static class HomeSpecTownList {
        public List<HomeSpecTownItem> feedData;
    }

    public static class HomeSpecTownItem {
        public HomeTownDo cityInfoDO;
        public int feedsCount;
    }
}
