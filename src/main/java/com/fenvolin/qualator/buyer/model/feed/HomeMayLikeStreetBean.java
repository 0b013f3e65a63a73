/*
 * Home feed bean for possibly interesting streets, holding a list of HomeStreetDo entries.
 */
package com.fenvolin.qualator.buyer.model.feed;

import java.util.List;

/**
 * 可能感兴趣的街道
 */

public class HomeMayLikeStreetBean extends BaseFeedBean {
    public HomeLikeStreetList feed;

    public static class HomeLikeStreetList {
        public List<HomeStreetDo> feedData;
    }
}
