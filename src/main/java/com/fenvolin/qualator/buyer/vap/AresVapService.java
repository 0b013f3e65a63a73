package com.fenvolin.qualator.buyer.vap;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorResult;

/**
 * The gateway APIs of scope "ares" that the older screens call through VapClient. The request
 * object is sent as the body; the answer is parsed into the callback's type.
 */
public interface AresVapService {

    @ThorApi(scope = "ares", name = "feed.addDiscount", version = "1.0")
    void addDiscount(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.feed.AddFeedSuccessBean> callback);

    @ThorApi(scope = "ares", name = "feed.addComment", version = "1.0")
    void addFeedComment(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.feed.AddFeedCommentBean> callback);

    @ThorApi(scope = "ares", name = "feed.addFullCut", version = "1.0")
    void addFullCut(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.feed.AddFeedSuccessBean> callback);

    @ThorApi(scope = "ares", name = "feed.addGroupon", version = "1.0")
    void addGroupon(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.feed.AddFeedSuccessBean> callback);

    @ThorApi(scope = "ares", name = "feed.addSellerNote", version = "1.0")
    void addSellerNote(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.feed.AddSellerNoteBean> callback);

    @ThorApi(scope = "ares", name = "im.addShielding", version = "1.0")
    void addShielding(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.BooleanResponse> callback);

    @ThorApi(scope = "ares", name = "buyertips.addTipsPraise", version = "1.0")
    void addTipsPraise(Object request, ThorCallback<com.fenvolin.qualator.buyer.buyertips.bean.BuyerTipsPraiseResponse> callback);

    @ThorApi(scope = "ares", name = "footprint.reportExposure", version = "1.0")
    void batchReportExposureFooter(Object request, ThorCallback<Boolean> callback);

    @ThorApi(scope = "ares", name = "collect.cancelSpecialCollectShop", version = "1.0")
    void cancelSpecialAttention(Object request, ThorCallback<Boolean> callback);

    @ThorApi(scope = "ares", name = "buyertips.cancelTipsPraise", version = "1.0")
    void cancelTipsPraise(Object request, ThorCallback<com.fenvolin.qualator.buyer.buyertips.bean.BuyerTipsPraiseResponse> callback);

    @ThorApi(scope = "ares", name = "shop.checkIsSeller", version = "1.0")
    void checkIsSeller(Object request, ThorCallback<Boolean> callback);

    @ThorApi(scope = "ares", name = "item.checkItemRisk", version = "1.0")
    void checkItemRisk(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.feed.ItemRiskBean> callback);

    @ThorApi(scope = "ares", name = "im.converationNotify", version = "1.0")
    void converationNotify(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.box.IMConverationResponse> callback);

    @ThorApi(scope = "ares", name = "pay.createPayGather", version = "1.0")
    void createPayGather(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.CreatePayGatherResponse> callback);

    @ThorApi(scope = "ares", name = "feed.deleteComment", version = "1.0")
    void deleteFeedComment(Object request, ThorCallback<Object> callback);

    @ThorApi(scope = "ares", name = "footprint.delete", version = "1.0")
    void deleteFootprint(Object request, ThorCallback<Boolean> callback);

    @ThorApi(scope = "ares", name = "user.deleteRelation", version = "1.0")
    void deleteRelation(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.BoolResult> callback);

    @ThorApi(scope = "ares", name = "huitouke.deleteSaying", version = "1.0")
    void deleteSaying(Object request, ThorCallback<Boolean> callback);

    @ThorApi(scope = "ares", name = "huitouke.editSaying", version = "1.0")
    void editSaying(Object request, ThorCallback<com.fenvolin.qualator.buyer.backuser.bean.AddSayingResponse> callback);

    @ThorApi(scope = "ares", name = "feed.canAddVideo", version = "1.0")
    void feedCanAddVideo(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.feed.CanAddFeedBean> callback);

    @ThorApi(scope = "ares", name = "feed.getFeedItems", version = "1.0")
    void feedGetFeedItems(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.feed.FeedItemsResult> callback);

    @ThorApi(scope = "ares", name = "feed.getUserFeed", version = "1.0")
    void feedGetUserFeed(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.userfeeds.RespGetUserFeedsResult> callback);

    @ThorApi(scope = "ares", name = "feed.isShowGuide", version = "1.0")
    void feedIsShowGuide(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.feed.ShowGuideBean> callback);

    @ThorApi(scope = "ares", name = "feed.getAdvertisementTime", version = "1.0")
    void getAdvertisementTime(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.feed.PublishShopFeedUesdTime> callback);

    @ThorApi(scope = "ares", name = "huitouke.getBackUserPermission", version = "1.0")
    void getBackUserPermission(Object request, ThorCallback<com.fenvolin.qualator.buyer.backuser.bean.BackUserPermissionResponse> callback);

    @ThorApi(scope = "ares", name = "huitouke.getSayingList", version = "1.0")
    void getBackUserSayingList(Object request, ThorCallback<com.fenvolin.qualator.buyer.backuser.bean.ListSayingResponse> callback);

    @ThorApi(scope = "ares", name = "shop.getBaseShopInfo", version = "1.0")
    void getBaseShopInfo(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.shop.WeiShopDetailBean> callback);

    @ThorApi(scope = "ares", name = "buyertips.getBuyerTips", version = "1.0")
    void getBuyerTips(Object request, ThorCallback<com.fenvolin.qualator.buyer.buyertips.bean.BuyerTipsResponse> callback);

    @ThorApi(scope = "ares", name = "feed.getCityInfoList", version = "1.0")
    void getCityInfoList(Object request, ThorCallback<java.util.List<com.fenvolin.qualator.buyer.model.feed.LikeTownModel.TownCardBean>> callback);

    @ThorApi(scope = "ares", name = "collect.itemList", version = "1.0")
    void getCollectItems(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.commodity.FavProductBean> callback);

    @ThorApi(scope = "ares", name = "feed.getDiscountActivity", version = "1.0")
    void getDiscountActivity(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.feed.DiscountActivityBean> callback);

    @ThorApi(scope = "ares", name = "feed.getFeedByTag", version = "1.0")
    void getFeedByTag(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.feed.FocusBeanVap> callback);

    @ThorApi(scope = "ares", name = "feed.getComment", version = "2.0")
    void getFeedComment(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.feed.FeedCommentsBean> callback);

    @ThorApi(scope = "ares", name = "feed.getFeedDetail", version = "1.0")
    void getFeedDetail(Object request, ThorCallback<com.alibaba.fastjson.JSONObject> callback);

    @ThorApi(scope = "ares", name = "my.follow", version = "1.8")
    void getFeedFlow(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.feed.FollowFeedBeanVap> callback);

    @ThorApi(scope = "ares", name = "feed.getFeedList", version = "1.0")
    void getFeedList(Object request, ThorCallback<com.fenvolin.qualator.buyer.home.model.HomeFeedBeanVap> callback);

    @ThorApi(scope = "ares", name = "feed.getFeedRecommond", version = "1.0")
    void getFeedRecommond(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.feed.FollowFeedBeanVap> callback);

    @ThorApi(scope = "ares", name = "feed.getFeedTestB", version = "1.0")
    void getFeedTestB(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.feed.FeedBeanVap> callback);

    @ThorApi(scope = "ares", name = "feed.getGroupActivity", version = "1.0")
    void getGroupActivity(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.feed.GroupActivityBean> callback);

    @ThorApi(scope = "community", name = "buyerExperience.listByUser", version = "1.0")
    void getBuyerExperienceListByUser(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.BuyerExperienceListBeanVap> callback);

    @ThorApi(scope = "community", name = "buyerExperience.recList", version = "1.0")
    void getRecBuyerExperienceList(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.BuyerExperienceListBeanVap> callback);

    @ThorApi(scope = "ares", name = "group.getGroupInfo", version = "1.0")
    void getGroupInfo(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.GroupStateDosBean> callback);

    @ThorApi(scope = "ares", name = "group.getGroupInfoInPersonalProfile", version = "1.0")
    void getGroupInfoInPersonalProfile(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.GroupStateDosBean> callback);

    @ThorApi(scope = "ares", name = "feed.getHomeBannerFeed", version = "1.0")
    void getHomeBannerFeed(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.feed.BannerFeedBeanVap> callback);

    @ThorApi(scope = "ares", name = "feed.getIndexCollectGroup", version = "1.0")
    void getIndexCollectGroup(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.feed.FeedDailyCollectListBean> callback);

    @ThorApi(scope = "ares", name = "item.getItemCommentList", version = "1.0")
    void getItemCommentList(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.commodity.CommodityCommentBean> callback);

    @ThorApi(scope = "ares", name = "shop.getItemsInShop", version = "1.0")
    void getItemsInShop(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.commodity.ShopItemsResponse> callback);

    @ThorApi(scope = "ares", name = "huitouke.getListBuyItems", version = "1.0")
    void getListBuyItems(Object request, ThorCallback<com.fenvolin.qualator.buyer.backuser.bean.BackBuyListResponse> callback);

    @ThorApi(scope = "ares", name = "huitouke.getListPopularItems", version = "1.0")
    void getListPopularItems(Object request, ThorCallback<com.fenvolin.qualator.buyer.backuser.bean.BackSayingRecBean> callback);

    @ThorApi(scope = "ares", name = "shop.getProductsInCategory", version = "1.0")
    void getProductsInCategory(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.shop.WeiShopDetailFilterSearchBean> callback);

    @ThorApi(scope = "ares", name = "shop.getRecommendShopList", version = "1.0")
    void getRecommendShopList(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.RecommendShopsInfo> callback);

    @ThorApi(scope = "ares", name = "feed.getReduceActivity", version = "1.0")
    void getReduceActivity(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.feed.ReduceActivityBean> callback);

    @ThorApi(scope = "ares", name = "shop.getSellerIMId", version = "1.1")
    void getSellerIMId(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.IMResult> callback);

    @ThorApi(scope = "ares", name = "im.getShieldingList", version = "1.0")
    void getShieldingList(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.box.BlockListResponse> callback);

    @ThorApi(scope = "ares", name = "feed.getShopDiary", version = "1.0")
    void getShopDiary(Object request, ThorCallback<java.util.List<com.fenvolin.qualator.buyer.model.feed.ShopOwnerNoteItem>> callback);

    @ThorApi(scope = "ares", name = "shop.getShopEntireInfo", version = "1.0")
    void getShopEntireInfo(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.shop.WeiShopDetailBean> callback);

    @ThorApi(scope = "ares", name = "shop.getShopUpdates", version = "1.0")
    void getShopUpdates(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.commodity.WeiShopUpdateAndDiscountVapModel> callback);

    @ThorApi(scope = "ares", name = "feed.getSubComment", version = "1.0")
    void getSubComments(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.feed.FeedCommentsBean> callback);

    @ThorApi(scope = "ares", name = "im.getTempMsgList", version = "1.0")
    void getTempMsgList(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.box.MsgListResponse> callback);

    @ThorApi(scope = "ares", name = "buyertips.getTipsList", version = "1.0")
    void getTipsList(Object request, ThorCallback<com.fenvolin.qualator.buyer.buyertips.bean.BuyerTipsListResponse> callback);

    @ThorApi(scope = "ares", name = "collect.getUserOpenFollowGroups", version = "1.0")
    void getUserOpenFollowGroups(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.collectshop.ShopGroups> callback);

    @ThorApi(scope = "ares", name = "huitouke.getUserPermission", version = "1.0")
    void getUserPermission(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.box.IMBackUserResponse> callback);

    @ThorApi(scope = "ares", name = "user.getUserVPoint", version = "1.0")
    void getUserVPoint(Object request, ThorCallback<com.fenvolin.qualator.buyer.goodsdetail.bean.response.GoodsDetailVPointResponse> callback);

    @ThorApi(scope = "ares", name = "feed.parseVideo", version = "1.0")
    void parseVideo(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.feed.VideoInfoModel> callback);

    @ThorApi(scope = "ares", name = "user.personHomePageInfo", version = "1.0")
    void personHomePageInfo(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.PersonHomePageBean> callback);

    @ThorApi(scope = "ares", name = "footprint.queryByTypeForDiary", version = "1.0")
    void queryFootPrintByTypeForDiary(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.footprint.FootprintDiaryResponse> callback);

    @ThorApi(scope = "ares", name = "footprint.queryByTypeForGoods", version = "1.0")
    void queryFootPrintByTypeForGoods(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.footprint.FootprintGoodsResponse> callback);

    @ThorApi(scope = "ares", name = "footprint.queryByTypeForShop", version = "1.0")
    void queryFootPrintByTypeForShop(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.footprint.FootprintShopResponse> callback);

    @ThorApi(scope = "ares", name = "footprint.queryItemFooterWithPromotion", version = "1.0")
    void queryItemFooterWithPromotion(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.footprint.FootprintPromotionResponse> callback);

    @ThorApi(scope = "ares", name = "feed.releaseAdvertisement", version = "1.0")
    void releaseAdvertisement(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.feed.PublishShopResult> callback);

    @ThorApi(scope = "ares", name = "im.replySpeed", version = "1.0")
    void replySpeed(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.box.ReplySpeedResponse> callback);

    @ThorApi(scope = "ares", name = "search.searchItemInShop", version = "1.0")
    void searchItemInShop(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.search.ItemInShopResult> callback);

    @ThorApi(scope = "ares", name = "feed.selectRecommendItems", version = "1.0")
    void selectRecommendItems(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.search.ItemInShopResult> callback);

    @ThorApi(scope = "ares", name = "buyertips.setTipsPrivacy", version = "1.0")
    void setTipsPrivacy(Object request, ThorCallback<com.fenvolin.qualator.buyer.buyertips.bean.BuyerTipsPrivacyResponse> callback);

    @ThorApi(scope = "ares", name = "search.shadeWord", version = "1.0")
    void shadeWord(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.productsearch.ShadeWordBean> callback);

    @ThorApi(scope = "ares", name = "shop.searchByTag", version = "1.0")
    void shopSearchByTag(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.feed.ShopTagsItemBean> callback);

    @ThorApi(scope = "ares", name = "collect.specialCollectShop", version = "1.0")
    void specialAttention(Object request, ThorCallback<Boolean> callback);

    @ThorApi(scope = "ares", name = "shop.tagSquareData", version = "1.0")
    void tagSquareData(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.feed.ShopTagsItemBean> callback);

    @ThorApi(scope = "ares", name = "im.updateTempMsgTime", version = "1.0")
    void updateTempMsgTime(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.BoolResult> callback);

    @ThorApi(scope = "ares", name = "huitouke.writeSaying", version = "1.0")
    void writeBackUserSaying(Object request, ThorCallback<com.fenvolin.qualator.buyer.backuser.bean.AddSayingResponse> callback);

    @ThorApi(scope = "ares", name = "feed.getFeedList", version = "1.0")
    ThorResult<com.fenvolin.qualator.buyer.home.model.HomeFeedBeanVap> getFeedList2(Object request) throws ThorException;

    @ThorApi(scope = "ares", name = "feed.getHomeBannerFeed", version = "1.0")
    ThorResult<com.fenvolin.qualator.buyer.model.feed.BannerFeedBeanVap> getHomeBannerFeed2(Object request) throws ThorException;
}
