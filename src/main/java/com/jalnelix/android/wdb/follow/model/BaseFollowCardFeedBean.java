package com.jalnelix.android.wdb.follow.model;

/**
 * A card of the follow feed: the author part of SupportCollectFeedBean plus the card's content,
 * an optional activity header and whether the card is the viewer's own feed under promotion.
 */
public class BaseFollowCardFeedBean<T extends BaseFeedContent> extends SupportCollectFeedBean {
    public T feed;
    public Header header;
    public boolean selfFeedCpming;
    /** Set by the server when the card was added to the list dynamically (not by the list order). */
    public boolean dynamicAdd;
    /** Whether the card's long text is folded. */
    public boolean isCollsped = true;
    /** The card came under the tag the user picked on the list. */
    public boolean isTagSelected;
    /** 1 when the author opened paid promotion (CPM) for the feed; cpmAd when this card is such a paid show. */
    public int openCpm;
    public boolean cpmAd;
    /** 1 when the server must check the promotion's conditions before its page opens. */
    public int checkPromotion;

    /** A shop's card (its author has a shop) rather than a person's. */
    public boolean isShopCard() {
        return authorInfo != null && authorInfo.shopId != null && authorInfo.shopId.length() > 0;
    }

    public boolean isDynamicAdd() {
        return dynamicAdd;
    }

    /** The signed-in user wrote this feed. */
    public boolean isAuthor() {
        return authorInfo != null && authorInfo.authorId != null
                && authorInfo.authorId.equals(com.jalnelix.login.WdLogin.getInstance().getUserId());
    }

    public boolean isFollowTab(FeedPageType pageType) {
        return pageType == FeedPageType.ATTENTION;
    }

    /** The list of the authors the user follows, as FollowGuessLikeBean tells it. */
    public boolean isUserFeed(FeedPageType pageType) {
        return pageType == FeedPageType.ATTENTION;
    }

    public boolean isFeedDetail(FeedPageType pageType) {
        return pageType == FeedPageType.DYNAMIC_DETAIL;
    }

    public boolean isCommentDetail(FeedPageType pageType) {
        return false;
    }

    /** The detail page shows the author above the card itself, so the card hides its header. */
    public boolean isHiddenHeader(FeedPageType pageType) {
        return isFeedDetail(pageType) || isCommentDetail(pageType);
    }

    /** The "not interested" choice is offered on the follow list only, never for one's own feed. */
    public boolean isShowShield(FeedPageType pageType) {
        return isFollowTab(pageType) && !isAuthor();
    }

    public boolean isOpenCpm() {
        return openCpm == 1;
    }

    public boolean isCpmingAdFeed() {
        return cpmAd;
    }

    public boolean toCheckPromotionCondition() {
        return checkPromotion == 1;
    }

    /** Same card with the same counts and state: the list keeps the drawn view. */
    public boolean equalsByContent(BaseFollowCardFeedBean other) {
        if (other == null || other.frontType != frontType || (feed == null) != (other.feed == null)) {
            return false;
        }
        if (feed != null && (feed.feedId != other.feed.feedId || feed.likeNum != other.feed.likeNum
                || feed.commentNum != other.feed.commentNum)) {
            return false;
        }
        if ((currentUserInfo == null) != (other.currentUserInfo == null)) {
            return false;
        }
        return currentUserInfo == null || (currentUserInfo.isLike == other.currentUserInfo.isLike
                && currentUserInfo.isCollectShop == other.currentUserInfo.isCollectShop
                && currentUserInfo.followUser == other.currentUserInfo.followUser
                && currentUserInfo.specialCollect == other.currentUserInfo.specialCollect);
    }

    public T getFeed() {
        return feed;
    }

    public Header getHeader() {
        return header;
    }

    /**
     * True when this is the viewer's own feed and it is being promoted (paid), so deleting it
     * loses the promotion fee.
     */
    public boolean isSelfFeedCpming() {
        return selfFeedCpming;
    }

    /**
     * The activity banner above a card; a tap opens redirectUrl.
     */
    public static class Header implements java.io.Serializable {
        public String img;
        public String redirectUrl;

        public String getImage() {
            return img;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }
    }
}
