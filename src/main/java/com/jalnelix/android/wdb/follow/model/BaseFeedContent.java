package com.jalnelix.android.wdb.follow.model;


import com.fenvolin.qualator.buyer.model.feed.FeedOneCommentBean;
import com.fenvolin.qualator.buyer.model.feed.*;


import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseFeedContent implements Serializable {

    public long feedId;
    public long viewCount;
    public String feedContent;
    public List<FeedOneCommentBean> comments;
    public long likeNum;
    public int commentNum;
    public FollowCommodityBean itemInfo;
    /**
     * 1 when the author pinned this feed to the top of their page.
     */
    public int userTop;
    /**
     * The feed's promotion state, refreshed from BaseFansTopBean.
     */
    public int promotionStatus;
    /**
     * The feed's review state; null when the server leaves it out. 0 gone, 2 and 3 under review,
     * 5 failed review (seen by its author only).
     */
    public Integer status;
    /** The feed's page in its circle; empty when it belongs to none. */
    public String circleFeedUrl;
    public String promotionText;
    public String promotionUrl;
    public String shareH5Url;   //图文分享时跳转的H5页面
    public long showTime;
    public String tag;
    /** The ids of all items linked to the feed, as the server sends them. */
    public ArrayList<String> itemIds;
    /** The latest likers, newest first, as the liker avatars show them. */
    public List<FollowLikeUserInfo> likeUsers;
    /** Whether the viewer may promote this feed for its author, and the page that does it. */
    public boolean canHelpPromote;
    public String helpPromoteUrl;
    /** 1 when the feed was posted to its author's shop page too. */
    public int showToShopFeed;
    public List<DetailTagBean> tagInfoList;
    public List<BaseContentCreator> atUsers;
    public List<LotteryInfoBean> activityInfoList;

    public boolean isShowTop() {
        return userTop == 1;
    }

    public boolean isShowToShopFeed() {
        return showToShopFeed == 1;
    }

    /** Puts the signed-in user first among the likers (once). */
    public void addUserIcon() {
        com.jalnelix.login.WdLogin login = com.jalnelix.login.WdLogin.getInstance();
        String userId = login.getUserId();
        delUserIcon(userId);
        FollowLikeUserInfo me = new FollowLikeUserInfo();
        me.userId = userId;
        com.jalnelix.login.model.response.LoginResponse info = login.getUserInfo();
        if (info != null && info.info != null) {
            me.userHeadUrl = info.info.headImgUrl;
        }
        if (likeUsers == null) {
            likeUsers = new ArrayList<>();
        }
        likeUsers.add(0, me);
    }

    /** Takes the given user out of the likers. */
    public void delUserIcon(String userId) {
        if (likeUsers == null || userId == null) {
            return;
        }
        for (java.util.Iterator<FollowLikeUserInfo> it = likeUsers.iterator(); it.hasNext(); ) {
            if (userId.equals(it.next().userId)) {
                it.remove();
            }
        }
    }

    /**
     * Decimal string of the numeric feedId; an unset id gives "0".
     */
    public String getFeedId() {
        return String.valueOf(feedId);
    }

    public ArrayList<String> getItemIds() {
        return itemIds;
    }

    /** Two or more linked items; a single item opens its detail directly. */
    public boolean hasMultipleItem() {
        return itemIds != null && itemIds.size() > 1;
    }

    public boolean isInAuditing() {
        return status != null && (status == 2 || status == 3);
    }

    public boolean isAuditFail() {
        return status != null && status == 5;
    }

    /**
     * A user who liked the feed, as the liker avatars show it.
     */
    public static class FollowLikeUserInfo implements Serializable {
        public String userId;
        public String userHeadUrl;
    }
}
