package melrelor.feedstate;

import com.jalnelix.android.wdb.follow.model.BaseFollowCardFeedBean;

import melrelor.event.FeedLikeState;

/**
 * 管理点赞状态的查找与设置
 */
public interface LikeUpdateApi {

    /**
     * 更新单个 feed 的点赞状态
     *
     * @param feed          feed
     * @param feedLikeState 点赞状态
     * @return 状态是否发生变化
     */
    boolean updateLike(BaseFollowCardFeedBean feed, FeedLikeState feedLikeState);
}
