package com.fenvolin.qualator.buyer.vap;

import com.fenvolin.qualator.buyer.home.model.HomeFeedBeanVap;
import com.fenvolin.qualator.buyer.model.feed.BannerFeedBeanVap;
import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.b.GatewayCall;
import com.qualator.network.vap.core.BaseVapCallback;

import java.lang.reflect.Method;

/**
 * The older screens' gateway client: each method sends one API of the service interfaces
 * (AresVapService, FeedServerVapService, ImRelationVapService) through the gateway client
 * (ThorManager) and hands the parsed answer, or the error status, to the vap callback.
 */
public final class VapClient {
    private static final VapClient INSTANCE = new VapClient();
    private static final Class<?>[] SERVICES = {AresVapService.class, FeedServerVapService.class, ImRelationVapService.class};

    private VapClient() {
    }

    public static VapClient getInstance() {
        return INSTANCE;
    }

    /** The same client, under the name the buyer-experience pages call it by. */
    public static VapClient getApi() {
        return INSTANCE;
    }

    /** The client, as the screens that call its APIs through getService() name it. */
    public static VapClient getService() {
        return INSTANCE;
    }

    public <T> T getService(Class<T> service) {
        return ThorManager.getInstance().getService(service);
    }

    public <T> T create(Class<T> service) {
        return getService(service);
    }

    public HomeFeedBeanVap getFeedList2(Object request) throws ThorException {
        return getService(AresVapService.class).getFeedList2(request).getResult();
    }

    public BannerFeedBeanVap getHomeBannerFeed2(Object request) throws ThorException {
        return getService(AresVapService.class).getHomeBannerFeed2(request).getResult();
    }

    public void addDiscount(Object request, BaseVapCallback<?> callback) {
        send("addDiscount", request, callback);
    }

    public void addFeed(Object request, BaseVapCallback<?> callback) {
        send("addFeed", request, callback);
    }

    public void addFeedComment(Object request, BaseVapCallback<?> callback) {
        send("addFeedComment", request, callback);
    }

    public void addFullCut(Object request, BaseVapCallback<?> callback) {
        send("addFullCut", request, callback);
    }

    public void addGroupon(Object request, BaseVapCallback<?> callback) {
        send("addGroupon", request, callback);
    }

    public void addSellerNote(Object request, BaseVapCallback<?> callback) {
        send("addSellerNote", request, callback);
    }

    public void addShielding(Object request, BaseVapCallback<?> callback) {
        send("addShielding", request, callback);
    }

    public void addTipsPraise(Object request, BaseVapCallback<?> callback) {
        send("addTipsPraise", request, callback);
    }

    public void batchReportExposureFooter(Object request, BaseVapCallback<?> callback) {
        send("batchReportExposureFooter", request, callback);
    }

    public void cancelSpecialAttention(Object request, BaseVapCallback<?> callback) {
        send("cancelSpecialAttention", request, callback);
    }

    public void cancelTipsPraise(Object request, BaseVapCallback<?> callback) {
        send("cancelTipsPraise", request, callback);
    }

    public void checkIsSeller(Object request, BaseVapCallback<?> callback) {
        send("checkIsSeller", request, callback);
    }

    public void checkItemRisk(Object request, BaseVapCallback<?> callback) {
        send("checkItemRisk", request, callback);
    }

    public void converationNotify(Object request, BaseVapCallback<?> callback) {
        send("converationNotify", request, callback);
    }

    public void createPayGather(Object request, BaseVapCallback<?> callback) {
        send("createPayGather", request, callback);
    }

    public void delShielding(Object request, BaseVapCallback<?> callback) {
        send("delShielding", request, callback);
    }

    public void deleteFeedComment(Object request, BaseVapCallback<?> callback) {
        send("deleteFeedComment", request, callback);
    }

    public void deleteRelation(Object request, BaseVapCallback<?> callback) {
        send("deleteRelation", request, callback);
    }

    public void deleteSaying(Object request, BaseVapCallback<?> callback) {
        send("deleteSaying", request, callback);
    }

    public void editSaying(Object request, BaseVapCallback<?> callback) {
        send("editSaying", request, callback);
    }

    public void feedCanAddVideo(Object request, BaseVapCallback<?> callback) {
        send("feedCanAddVideo", request, callback);
    }

    public void feedGetFeedItems(Object request, BaseVapCallback<?> callback) {
        send("feedGetFeedItems", request, callback);
    }

    public void feedGetUserFeed(Object request, BaseVapCallback<?> callback) {
        send("feedGetUserFeed", request, callback);
    }

    public void feedIsShowGuide(Object request, BaseVapCallback<?> callback) {
        send("feedIsShowGuide", request, callback);
    }

    public void getAdvertisementTime(Object request, BaseVapCallback<?> callback) {
        send("getAdvertisementTime", request, callback);
    }

    public void getBackUserPermission(Object request, BaseVapCallback<?> callback) {
        send("getBackUserPermission", request, callback);
    }

    public void getBackUserSayingList(Object request, BaseVapCallback<?> callback) {
        send("getBackUserSayingList", request, callback);
    }

    public void getBaseShopInfo(Object request, BaseVapCallback<?> callback) {
        send("getBaseShopInfo", request, callback);
    }

    public void getBuyerTips(Object request, BaseVapCallback<?> callback) {
        send("getBuyerTips", request, callback);
    }

    public void getCityInfoList(Object request, BaseVapCallback<?> callback) {
        send("getCityInfoList", request, callback);
    }

    public void getCollectItems(Object request, BaseVapCallback<?> callback) {
        send("getCollectItems", request, callback);
    }

    public void getDiscountActivity(Object request, BaseVapCallback<?> callback) {
        send("getDiscountActivity", request, callback);
    }

    public void getFeedByTag(Object request, BaseVapCallback<?> callback) {
        send("getFeedByTag", request, callback);
    }

    public void getFeedComment(Object request, BaseVapCallback<?> callback) {
        send("getFeedComment", request, callback);
    }

    public void getFeedDetail(Object request, BaseVapCallback<?> callback) {
        send("getFeedDetail", request, callback);
    }

    public void getFeedFlow(Object request, BaseVapCallback<?> callback) {
        send("getFeedFlow", request, callback);
    }

    public void getFeedList(Object request, BaseVapCallback<?> callback) {
        send("getFeedList", request, callback);
    }

    public void getFeedRecommond(Object request, BaseVapCallback<?> callback) {
        send("getFeedRecommond", request, callback);
    }

    public void getFeedTestB(Object request, BaseVapCallback<?> callback) {
        send("getFeedTestB", request, callback);
    }

    public void getGroupActivity(Object request, BaseVapCallback<?> callback) {
        send("getGroupActivity", request, callback);
    }

    public void getBuyerExperienceListByUser(Object request, BaseVapCallback<?> callback) {
        send("getBuyerExperienceListByUser", request, callback);
    }

    public void getRecBuyerExperienceList(Object request, BaseVapCallback<?> callback) {
        send("getRecBuyerExperienceList", request, callback);
    }

    public void getGroupInfo(Object request, BaseVapCallback<?> callback) {
        send("getGroupInfo", request, callback);
    }

    public void getGroupInfoInPersonalProfile(Object request, BaseVapCallback<?> callback) {
        send("getGroupInfoInPersonalProfile", request, callback);
    }

    public void getHomeBannerFeed(Object request, BaseVapCallback<?> callback) {
        send("getHomeBannerFeed", request, callback);
    }

    public void getIndexCollectGroup(Object request, BaseVapCallback<?> callback) {
        send("getIndexCollectGroup", request, callback);
    }

    public void getItemCommentList(Object request, BaseVapCallback<?> callback) {
        send("getItemCommentList", request, callback);
    }

    public void getItemsInShop(Object request, BaseVapCallback<?> callback) {
        send("getItemsInShop", request, callback);
    }

    public void getListBuyItems(Object request, BaseVapCallback<?> callback) {
        send("getListBuyItems", request, callback);
    }

    public void getListPopularItems(Object request, BaseVapCallback<?> callback) {
        send("getListPopularItems", request, callback);
    }

    public void getProductsInCategory(Object request, BaseVapCallback<?> callback) {
        send("getProductsInCategory", request, callback);
    }

    public void getRecommendShopList(Object request, BaseVapCallback<?> callback) {
        send("getRecommendShopList", request, callback);
    }

    public void getReduceActivity(Object request, BaseVapCallback<?> callback) {
        send("getReduceActivity", request, callback);
    }

    public void getSellerIMId(Object request, BaseVapCallback<?> callback) {
        send("getSellerIMId", request, callback);
    }

    public void getShieldingList(Object request, BaseVapCallback<?> callback) {
        send("getShieldingList", request, callback);
    }

    public void getShopDiary(Object request, BaseVapCallback<?> callback) {
        send("getShopDiary", request, callback);
    }

    public void getShopEntireInfo(Object request, BaseVapCallback<?> callback) {
        send("getShopEntireInfo", request, callback);
    }

    public void getShopUpdates(Object request, BaseVapCallback<?> callback) {
        send("getShopUpdates", request, callback);
    }

    public void getSubComments(Object request, BaseVapCallback<?> callback) {
        send("getSubComments", request, callback);
    }

    public void getTempMsgList(Object request, BaseVapCallback<?> callback) {
        send("getTempMsgList", request, callback);
    }

    public void getTipsList(Object request, BaseVapCallback<?> callback) {
        send("getTipsList", request, callback);
    }

    public void getUserOpenFollowGroups(Object request, BaseVapCallback<?> callback) {
        send("getUserOpenFollowGroups", request, callback);
    }

    public void getUserPermission(Object request, BaseVapCallback<?> callback) {
        send("getUserPermission", request, callback);
    }

    public void getUserVPoint(Object request, BaseVapCallback<?> callback) {
        send("getUserVPoint", request, callback);
    }

    public void parseVideo(Object request, BaseVapCallback<?> callback) {
        send("parseVideo", request, callback);
    }

    public void personHomePageInfo(Object request, BaseVapCallback<?> callback) {
        send("personHomePageInfo", request, callback);
    }

    public void postVideoDynamic(Object request, BaseVapCallback<?> callback) {
        send("postVideoDynamic", request, callback);
    }

    public void queryFootPrintByTypeForDiary(Object request, BaseVapCallback<?> callback) {
        send("queryFootPrintByTypeForDiary", request, callback);
    }

    public void queryFootPrintByTypeForGoods(Object request, BaseVapCallback<?> callback) {
        send("queryFootPrintByTypeForGoods", request, callback);
    }

    public void queryFootPrintByTypeForShop(Object request, BaseVapCallback<?> callback) {
        send("queryFootPrintByTypeForShop", request, callback);
    }

    public void queryItemFooterWithPromotion(Object request, BaseVapCallback<?> callback) {
        send("queryItemFooterWithPromotion", request, callback);
    }

    public void releaseAdvertisement(Object request, BaseVapCallback<?> callback) {
        send("releaseAdvertisement", request, callback);
    }

    public void replySpeed(Object request, BaseVapCallback<?> callback) {
        send("replySpeed", request, callback);
    }

    public void searchItemInShop(Object request, BaseVapCallback<?> callback) {
        send("searchItemInShop", request, callback);
    }

    public void selectRecommendItems(Object request, BaseVapCallback<?> callback) {
        send("selectRecommendItems", request, callback);
    }

    public void setTipsPrivacy(Object request, BaseVapCallback<?> callback) {
        send("setTipsPrivacy", request, callback);
    }

    public void shadeWord(Object request, BaseVapCallback<?> callback) {
        send("shadeWord", request, callback);
    }

    public void shopSearchByTag(Object request, BaseVapCallback<?> callback) {
        send("shopSearchByTag", request, callback);
    }

    public void specialAttention(Object request, BaseVapCallback<?> callback) {
        send("specialAttention", request, callback);
    }

    public void tagSquareData(Object request, BaseVapCallback<?> callback) {
        send("tagSquareData", request, callback);
    }

    public void updateTempMsgTime(Object request, BaseVapCallback<?> callback) {
        send("updateTempMsgTime", request, callback);
    }

    public void writeBackUserSaying(Object request, BaseVapCallback<?> callback) {
        send("writeBackUserSaying", request, callback);
    }

    /**
     * Finds the API method of that name in the service interfaces and calls it with the request and
     * a gateway callback that answers the vap callback, on the call (GatewayCall) named by the
     * API's path.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void send(String api, Object request, final BaseVapCallback callback) {
        for (Class<?> service : SERVICES) {
            for (Method method : service.getMethods()) {
                if (!method.getName().equals(api)) {
                    continue;
                }
                ThorApi thorApi = method.getAnnotation(ThorApi.class);
                final GatewayCall call = new GatewayCall("/" + thorApi.scope() + "/" + thorApi.name() + "/"
                        + thorApi.version());
                ThorCallback thorCallback = new ThorCallback() {
                    @Override
                    public void onSuccess(ThorStatus status, Object result) {
                        if (callback != null) {
                            callback.onResponse(call, result);
                        }
                    }

                    @Override
                    public void onFailure(ThorException ex) {
                        if (callback != null) {
                            Status status = new Status(ex.getCode(), ex.getMessage(), ex.getDescription());
                            status.setSubCode(ex.getSubCode());
                            callback.onError(call, status);
                        }
                    }
                };
                try {
                    method.invoke(getService(service), request, thorCallback);
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException(api, ex);
                }
                return;
            }
        }
        throw new IllegalArgumentException("no gateway API " + api);
    }
}
