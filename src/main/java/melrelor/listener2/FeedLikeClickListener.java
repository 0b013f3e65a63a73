/*
 * Callback fired when a feed's like state is toggled, carrying the new state, ids and count.
 */
package melrelor.listener2;

public interface FeedLikeClickListener {

    /**
     * 点赞状态改变了
     *
     * @param isCurrentLike 是否点赞
     */
    void onFeeLickClick(boolean isCurrentLike, String feedId, String userId, long likeNum);
}
