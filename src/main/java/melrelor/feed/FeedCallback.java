/*
 * Declares the callbacks a feed list uses to report user actions on its cards, such as likes,
 * collects, follows, shares, exposure, clicks and removal, each with the card's position.
 * Implementers also supply the page type and receive fans-top data loaded for a feed.
 */
package melrelor.feed;

import com.jalnelix.android.wdb.business.common.group.collect.bean.UserCollectEvent;
import com.jalnelix.android.wdb.follow.model.BaseFansTopBean;
import com.jalnelix.android.wdb.follow.model.FeedPageType;
import melrelor.event.FeedLikeState;

/**
 * 点赞、收藏、分享
 */
public interface FeedCallback {
    /**
     * 点赞
     */
    void onItemLike(String feedId, int position);

    /**
     * 收藏
     */
    void onCollectChanged(UserCollectEvent event, int position);

    /**
     * 关注
     * @param uid 关注用户的uid
     */
    void onFollowChanged(String uid, int position);

    /**
     * 分享
     */
    void onItemShare(String feedId, int position);

    /**
     * Carries the fans-top data loaded for the feed with this id, keyed by feed id rather than
     * position.
     */
    void onFansTopLoaded(String feedId, BaseFansTopBean data);

    /**
     * 卡片曝光
     */
    void onItemExposed(String feedId, int position);

    /**
     * 卡片点击
     */
    void onItemClick(String id, int position);

    /**
     * Reports only a position, so the implementer must map it to its own data.
     */
    void onItemRemoved(int position);

    FeedPageType getPageType();

    /**
     * Delivers a like state object together with the card position.
     */
    void onItemAction(FeedLikeState state, int position);
}
