/*
 * Contract for setting or clearing a user's shop and special collect flags across a map of feed
 * lists keyed by user id. Each method returns whether any feed changed.
 */
package melrelor.feedstate;

import com.jalnelix.android.wdb.follow.model.BaseFeedBean;

import java.util.List;
import java.util.Map;

/**
 * 管理收藏状态的查找与设置
 */
public interface CollectUpdateApi {
    /**
     * The two-argument forms fix the flag to true, and the clear forms fix it to false.
     */
    boolean setShopCollected(String userId, Map<String, List<BaseFeedBean>> feedMap);

    boolean setShopCollected(String userId, Map<String, List<BaseFeedBean>> feedMap, boolean isCollected);

    boolean clearShopCollected(String userId, Map<String, List<BaseFeedBean>> feedMap);

    boolean setSpecialCollected(String userId, Map<String, List<BaseFeedBean>> feedMap, boolean isCollected);

    boolean setSpecialCollected(String userId, Map<String, List<BaseFeedBean>> feedMap);

    boolean clearSpecialCollected(String userId, Map<String, List<BaseFeedBean>> feedMap);

}
