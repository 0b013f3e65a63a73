/*
 * Banner feed whose card payload groups weiPoint, the current user's head image and nickname, and
 * the member's score, level and page link.
 */
package com.fenvolin.qualator.buyer.model.feed;

public class PointCardFeedBean extends BaseBannerFeed{

    public PointCardModel feed;


    public static class PointCardModel {
        public Long weiPoint;
        public UserMsgInfo currentUserInfo;
        public UserPointInfo memberInfo;
    }

    public static class UserPointInfo {
        public Long score;
        public int level;
        public String memberInfoH5Url;
    }

    public static class UserMsgInfo {
        public String userHeadUrl;
        public String userNickName;
    }
}
