package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PersonalCommonFeedBean implements Serializable {
    public List<ItemInfo> itemList;
    public String videoId;
    public String feedId;
    public int circleId;
    public VoteInfo voteInfo;
    public String authorId;
    /** The shop of a seller's feed. */
    public String shopId;
    public String videoFeedUrl;
    public String videoUrl;
    public String videoUrlF20;
    public int frontType;
    public String imgUrl;
    public int status;
    public String userName;
    public String userLogo;
    public String feedContent;
    public List<String> detailImgList;
    public List<TagBean> tagInfoList;
    public List<LotteryInfoBean> lotteryList;
    public int viewCount;
    public long showTime;
    public boolean isLike;
    public long likeCount;
    public int commentCount;
    public String circleName;
    public String shareUrl;
    public AuthorInfoBean authorInfo;
    public String forwardUrl;
    public ReferenceInfo referenceInfo;
    public int itemTotalCount;
    public String targetUrl;
    public String circleUrl;
    public FeedActivityInfo feedActivityInfo;
    public String coverUrl;
    public String adsk;
    public String spoor;
    public String gifCover;
    public String videoDescription;
    public String finalLogoStr;
    public String finalNameStr;
    public int videoPlayNum;
    public String videoAuthorId;
    public com.alibaba.fastjson.JSONObject forwardFeed;

    public String getFinalLogoStr() {
        return finalLogoStr;
    }

    public String getFinalNameStr() {
        return finalNameStr;
    }

    public static class AuthorInfoBean implements Serializable {
        public String userLogo;
        public String userName;
        public String authorId;
    }

    public static class FeedActivityInfo implements Serializable {
        public int type;
        public String redirectUrl;
    }

    public static class ItemInfo implements Serializable {
        public String itemId;
        public String shopId;
        public String itemMainPic;
        public String itemName;
        public long itemPrice;
        public int itemSold;
        public int moreSize;
        public List<CommonVideoBean.ItemPromotion> promotionList;
    }

    public static class ReferenceInfo implements Serializable {
        public String imgUrl;
        public String content;
        public List<TagBean> tagInfoList;
        public String referenceId;
        public String targetUrl;
    }

    public static class VoteInfo implements Serializable {
        public String id;
        public String name;
        public List<Long> myVoteJoinList;
        public List<JoinInfo> joinList;
        public int voteType;
        public int matchVoteNum;
        public long gmtMatchEnd;
    }
}
