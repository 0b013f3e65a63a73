/*
 * Applies a like result to one feed card when the card's feed id matches the result's id. It
 * updates the like flag, the liker icon list and the like count, and returns whether it changed
 * anything.
 */
package melrelor.feedstate;

import android.text.TextUtils;

import com.jalnelix.android.wdb.follow.model.BaseFollowCardFeedBean;
import com.jalnelix.android.wdb.follow.util.FeedTrackUtil;
import com.jalnelix.login.WdLogin;

import melrelor.event.FeedLikeState;

public class LikeStateUpdater implements LikeUpdateApi {

    @Override
    public boolean updateLike(BaseFollowCardFeedBean feed, FeedLikeState feedLikeState) {

        if (feed == null) {
            return false;
        }

        return applyLike(feedLikeState.feedId, feed, feedLikeState);
    }

    private boolean applyLike(String feedId, BaseFollowCardFeedBean baseCard, FeedLikeState result) {
        if (result == null) {
            return false;
        }
        int isLike = result.liked ? 1 : 0;
        // The card's id comes from FeedTrackUtil.getFeedId. Results for a different feed leave the
        // card untouched and return false.
        if (TextUtils.equals(feedId, FeedTrackUtil.getFeedId(baseCard))) {
            // A matching like count is treated as no change, so neither isLike nor the icons are
            // touched. For example, a result of 12 on a card showing 12 returns false.
            if (baseCard.feed.likeNum == result.likeNum) {
                return false;
            }
            baseCard.currentUserInfo.isLike = isLike;
            // Liking adds an icon. Unliking removes the icon of the logged-in user, taken from
            // WdLogin.
            if (result.liked) {
                baseCard.feed.addUserIcon();
            } else {
                baseCard.feed.delUserIcon(WdLogin.getInstance().getUserId());
            }
            baseCard.getFeed().likeNum = result.likeNum;
            return true;
        }
        return false;
    }
}
