package com.jalnelix.android.wdb.homepage.ut;

import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.ReferenceFeedFlowBeanVap;

/**
 * Ids of a feed as the like and collect bookkeeping of the feed lists uses them.
 */
public class FeedTrackUtil {

    /**
     * The feed id: a referenced feed carries it in its own feed, any other in the bean.
     */
    public static String getFeedId(HomeBaseFeedBean feedBean) {
        if (feedBean == null) {
            return "";
        }
        if (feedBean instanceof ReferenceFeedFlowBeanVap) {
            ReferenceFeedFlowBeanVap reference = (ReferenceFeedFlowBeanVap) feedBean;
            if (reference.feed != null && reference.feed.feedId != 0) {
                return String.valueOf(reference.feed.feedId);
            }
        }
        return feedBean.feedId == null ? "" : feedBean.feedId;
    }

    public static String getFeedKey(HomeBaseFeedBean feedBean) {
        return getFeedId(feedBean);
    }
}
