/*
 * Carries one shop card of the feed. It holds shop identity and labels, recommendation and praise
 * text, user sayings, a coupon and the shop's top items. getVideoId and hasVideo look only at the
 * first top item to decide whether the card has a video.
 */
package com.jalnelix.android.wdb.homepage.model;

import android.text.TextUtils;

import com.jalnelix.android.wdb.business.tool.NumberParser;

import java.io.Serializable;
import java.util.List;

/**
 * 底feed bean
 */
public class GoodShopItemsBean implements Serializable {

    public String itemTypeStr;

    /**
     * 卖家标签
     */
    public List<SellerTagInfo> recommendTags;

    /**
     * 店铺logo
     */
    public String shopLogo;

    /**
     * 店铺名字
     */
    public String shopName;

    /**
     * 复购率
     */
    public String repurRatePercent;

    public String sk;

    //店铺标签
    public List<String> shopLabelsForList;

    public int cityWide;

    public String shopNoteSpoor;

    /**
     * 店铺定位城市
     */
    public String shopCity;

    public String shopId;

    public String targetUrl;

    public String cpmLogo;

    public String sayingNum;

    /**
     * 商品列表
     */
    public List<GuessYouLikeItemNew> topItems;

    public static class UserSaying implements Serializable {
        public String id;
        public String text;
    }

    public String recommendReason;

    public RecommendReason recReasonDO;

    /**
     * 用户说的作者
     */
    public List<SayingUser> sayingAuthors;

    public static class SayingUser implements Serializable {
        public String nickName;
        public String headUrl;
        public String userHeadUrl;
        public String userNickName;
        public String userId;
    }

    public UserSaying saying;

    /**
     * 推荐信息
     */
    public PraiseInfo praiseDO;

    public static class PraiseInfo implements Serializable {

        public SayingUser user;
        public String praiseType;
        public String praiseImg;
        public String praise;
        public String recReason;
        public String praiseId;
    }
    public static class RecommendReason implements Serializable {
        public String content;
        public int start;
        public int length;
    }

    public long payedTotal;

    public CouponInfo couponInfo;

    /**
     * 店铺特殊logo
     */
    public String shopSpecialLogo;

    /**
     * 优惠券信息
     */
    public static class CouponInfo implements Serializable {

        //券ID
        public Long couponId;

        public Long reduce;

        //优惠内容
        public String fullText;

        public String getReducePrice() {
            // Passes reduce with the divisor 100.0 to NumberParser.parseDivision. reduce is
            // unboxed, so it must be non-null here.
            return NumberParser.parseDivision(reduce.longValue(), 100.0);
        }
    }

    /**
     * 获取视频id
     */
    public String getVideoId() {
        // Returns an empty string, not null, when there are no top items or the first one is null.
        // A present item without a videoId still returns null.
        if (topItems == null || topItems.size() == 0) {
            return "";
        }
        GuessYouLikeItemNew itemNew = topItems.get(0);
        if (itemNew == null) {
            return "";
        }
        String videoId = itemNew.videoId;
        return videoId;
    }

    /**
     * 是否带视频
     */
    public boolean hasVideo() {
        if (topItems == null || topItems.size() == 0) {
            return false;
        }
        GuessYouLikeItemNew itemNew = topItems.get(0);
        if (itemNew == null) {
            return false;
        }
        // Needs both a non-empty cover URL and a non-empty video id on the first item; later items
        // are never checked.
        return !TextUtils.isEmpty(itemNew.coverUrl) && !TextUtils.isEmpty(itemNew.videoId);
    }
}
