/*
 * Applies a follow or unfollow event to every cached feed of the event's user. It sets followUser
 * on each SupportCollectFeedBean and returns true only if at least one value actually changed.
 */
package melrelor.feedstate;

import com.jalnelix.android.wdb.business.common.group.collect.bean.UserCollectEvent;
import com.jalnelix.android.wdb.follow.model.BaseFeedBean;
import com.jalnelix.android.wdb.follow.model.SupportCollectFeedBean;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;

import java.util.List;
import java.util.Map;

public class FollowStateUpdater implements FollowUpdateApi {

    @Override
    public boolean updateFollowUser(Map<String, List<BaseFeedBean>> feedMap, UserCollectEvent event) {
        if (FollowCommonUtil.isMapEmpty(feedMap) || FollowCommonUtil.isNull(event)) {
            return false;
        }
        // Feeds are looked up by event.userId. A user absent from the map yields false.
        List<BaseFeedBean> feedList = feedMap.get(event.userId);
        if (feedList == null) {
            return false;
        }
        boolean ret = false;
        for (int i = 0, size = feedList.size(); i < size; i++) {
            BaseFeedBean baseFeedBean = feedList.get(i);
            if (baseFeedBean instanceof SupportCollectFeedBean) {
                SupportCollectFeedBean feedBean = (SupportCollectFeedBean) baseFeedBean;
                // Feeds without currentUserInfo, or whose followUser already equals
                // event.collected, are skipped. This keeps the return value false when nothing
                // changed.
                if (feedBean.currentUserInfo == null || feedBean.currentUserInfo.followUser == event.collected) {
                    continue;
                }
                feedBean.currentUserInfo.followUser = event.collected;
                ret = true;
            }
        }
        return ret;
    }

}
