/*
 * Card bundling several recommendation blocks, with frontType fixed to 998 by its constructor.
 */
package com.fenvolin.qualator.buyer.model.feed;

/**
 * 可能喜欢的社群
 */
public class FeedMayLikeCommunity extends BaseFeedBean {
    public HomeGoodShopItemBean recGoodShopInfo;//店铺推荐
    public CommunityTopicInfo communityTopicInfo;//自主话题
    public GuessYouLikeInfo guessYouLikeInfo;//猜你喜欢
    public FeedSellerNoteTheme sellerNoteTheme;//卖家笔记
    public VGroupTheme vGroupTheme;//V计划

    public boolean isEmpty = false;//当前没有可推荐的时候用作默认占位

    public FeedMayLikeCommunity() {
        super();
        frontType = 998;
    }

    /**
     * Builds the card used when nothing can be recommended: every block stays null and isEmpty is
     * set to true, which is what marks it as a placeholder.
     */
    public static FeedMayLikeCommunity getDefaultPlaceHolder() {
        FeedMayLikeCommunity defaultPlaceHolder = new FeedMayLikeCommunity();
        defaultPlaceHolder.isEmpty = true;
        return defaultPlaceHolder;
    }
}
