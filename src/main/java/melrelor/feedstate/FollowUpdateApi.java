/*
 * Contract for applying a user follow event to a map of feed lists keyed by user id.
 */
package melrelor.feedstate;

import com.jalnelix.android.wdb.business.common.group.collect.bean.UserCollectEvent;
import com.jalnelix.android.wdb.follow.model.BaseFeedBean;

import java.util.List;
import java.util.Map;

/**
 * 管理关注状态的查找与设置
 */
public interface FollowUpdateApi {
    boolean updateFollowUser(Map<String, List<BaseFeedBean>> feedMap, UserCollectEvent event);
}
