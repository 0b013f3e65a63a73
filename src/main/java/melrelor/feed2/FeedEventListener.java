/*
 * Callback contract for a single feed bean and for a feed action described by its tweet, shop, tag
 * and request fields.
 */
package melrelor.feed2;

import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;

public interface FeedEventListener {
    void onFeedItem(HomeBaseFeedBean bean);

    void onFeedAction(String tweetType, String pushType, String requestId, int tag, String tweetId, String event,
                      String shopId, String shopName, String interestTag, long index, int isTab,
                      boolean feedType, String requestTab, String locationId);
}
