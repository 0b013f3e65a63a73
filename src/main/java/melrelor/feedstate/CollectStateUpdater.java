/*
 * Writes shop-collected and special-collected flags onto every cached feed of one user. The feeds
 * come from a map keyed by user id. The two-argument set and clear methods delegate to the
 * three-argument form with true or false. Each method reports whether at least one feed actually
 * changed.
 */
package melrelor.feedstate;

import com.jalnelix.android.wdb.follow.model.BaseFeedBean;
import com.jalnelix.android.wdb.follow.model.SupportCollectFeedBean;

import java.util.List;
import java.util.Map;

public class CollectStateUpdater implements CollectUpdateApi {

    @Override
    public boolean setShopCollected(String userId, Map<String, List<BaseFeedBean>> feedMap) {
        // Both the set and clear overloads route through the three-argument version, so the update
        // logic lives in one place.
        return setShopCollected(userId, feedMap, true);
    }

    @Override
    public boolean clearShopCollected(String userId, Map<String, List<BaseFeedBean>> feedMap) {
        return setShopCollected(userId, feedMap, false);
    }

    @Override
    public boolean setShopCollected(String userId, Map<String, List<BaseFeedBean>> feedMap, boolean isCollected) {
        boolean ret = false;
        // An empty or null map, or a user with no list, returns false without touching anything.
        if (feedMap == null || feedMap.isEmpty()) {
            return ret;
        }
        List<BaseFeedBean> feedList = feedMap.get(userId);
        if (feedList == null) {
            return ret;
        }
        for (int i = 0, size = feedList.size(); i < size; i++) {
            BaseFeedBean baseFeedBean = feedList.get(i);
            // Only SupportCollectFeedBean entries carry currentUserInfo, so other feed kinds in
            // the same list are skipped.
            if (!(baseFeedBean instanceof SupportCollectFeedBean)) {
                continue;
            }
            SupportCollectFeedBean feedBean = (SupportCollectFeedBean) baseFeedBean;
            if (feedBean.currentUserInfo == null) {
                continue;
            }
            // isCollectShop is an int flag, 1 for collected and 0 otherwise. The boolean is mapped
            // before comparing so feeds already in the target state count as unchanged.
            if (feedBean.currentUserInfo.isCollectShop == (isCollected ? 1 : 0)) {
                continue;
            }
            feedBean.currentUserInfo.isCollectShop = isCollected ? 1 : 0;
            // ret turns true on the first real change and stays true. A list where every feed
            // already matches returns false, which lets callers skip a refresh.
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean setSpecialCollected(String userId, Map<String, List<BaseFeedBean>> feedMap) {
        return setSpecialCollected(userId, feedMap, true);
    }

    @Override
    public boolean clearSpecialCollected(String userId, Map<String, List<BaseFeedBean>> feedMap) {
        return setSpecialCollected(userId, feedMap, false);
    }

    @Override
    public boolean setSpecialCollected(String userId, Map<String, List<BaseFeedBean>> feedMap, boolean isCollected) {
        boolean ret = false;
        if (feedMap == null || feedMap.isEmpty()) {
            return ret;
        }
        List<BaseFeedBean> feedList = feedMap.get(userId);
        if (feedList == null) {
            return ret;
        }
        for (int i = 0, size = feedList.size(); i < size; i++) {
            BaseFeedBean baseFeedBean = feedList.get(i);
            if (!(baseFeedBean instanceof SupportCollectFeedBean)) {
                continue;
            }
            SupportCollectFeedBean feedBean = (SupportCollectFeedBean) baseFeedBean;
            if (feedBean.currentUserInfo == null) {
                continue;
            }
            // Same pattern as the shop flag, but specialCollect is a boolean and is compared
            // directly.
            if (feedBean.currentUserInfo.specialCollect == isCollected) {
                continue;
            }
            feedBean.currentUserInfo.specialCollect = isCollected;
            ret = true;
        }
        return ret;
    }
}
