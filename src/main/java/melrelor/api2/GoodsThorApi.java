/*
 * Declares asynchronous remote operations for goods-related data: item info and description,
 * recommendations, comments and buyer experiences, barrages, praise, addresses, live and video
 * info, coupons, big-sale images, order routing and item notice subscription. Every method takes
 * one request object plus a ThorCallback whose type parameter fixes the response type. Every
 * method returns void, so results reach the caller only through that callback. Each method's
 * @ThorApi annotation carries a name, scope and version string, and no two methods here share the
 * same name and scope pair. The interface holds no state and imposes no order between calls.
 */
package melrelor.api2;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.transaction.vap.buy.model.AddressRegionReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.AddressReqProxyDTO;
import com.jalnelix.android.wdb.goods.bean.request.AutoFetchCashCouponRequest;
import com.jalnelix.android.wdb.shop.request.AutoRouteReq;
import com.jalnelix.transaction.vap.cart.model.BatchFetchShopCouponReq;
import com.jalnelix.android.wdb.goods.bean.request.BigSaleImgReq;
import com.jalnelix.android.wdb.goods.bean.request.BuyerExperienceRequestInGood;
import com.jalnelix.android.wdb.goods.bean.request.CommodityCommentRequest;
import com.jalnelix.android.wdb.goods.bean.request.CouponShopRequestInGood;
import com.jalnelix.android.wdb.goods.bean.request.DetailDescRequest;
import com.jalnelix.android.wdb.goods.bean.request.DetailShadowDTO;
import com.jalnelix.android.wdb.goods.bean.request.DetailShadowRequest;
import com.jalnelix.transaction.vap.coupon.model.FetchShopCouponReqDTO;
import com.jalnelix.android.wdb.goods.bean.request.FluoroscopyShopLivesReq;
import com.jalnelix.transaction.vap.coupon.model.GetCouponListByShopReqDTO;
import com.fenvolin.qualator.buyer.request.GetIMIDRequest;
import com.jalnelix.android.wdb.goods.bean.request.GoodsCancelPraiseParam;
import com.jalnelix.android.wdb.goods.bean.request.GoodsPraiseParam;
import com.jalnelix.android.wdb.goods.bean.request.ItemBarragesRequest;
import com.jalnelix.android.wdb.goods.bean.request.ItemCommentsRequest;
import com.jalnelix.android.wdb.goods.bean.request.ItemInfoRequest;
import com.jalnelix.android.wdb.goods.bean.request.LeftSlipItemsReq;
import com.jalnelix.android.wdb.goods.bean.request.LivingInfoReq;
import com.jalnelix.android.wdb.shop.request.PreRouteReq;
import com.jalnelix.android.wdb.goods.bean.request.PrimeItemsReq;
import com.jalnelix.android.wdb.homepage.request.QueryVideoUrlRequest;
import com.fenvolin.qualator.buyer.goodsdetail.bean.request.RecommendGoodsRequest;
import com.jalnelix.android.wdb.goods.bean.request.RegularCustomerSayingRequest;
import com.jalnelix.android.wdb.goods.bean.request.SubscribeReq;
import com.jalnelix.android.wdb.goods.bean.request.SubscriptionReq;
import com.jalnelix.android.wdb.goods.bean.request.UpdateRecentAddressReq;
import com.jalnelix.transaction.vap.buy.model.AddressRegionRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.AddressRespProxyDTO;
import com.jalnelix.android.wdb.goods.bean.response.AutoFetchCashCouponResponse;
import com.jalnelix.transaction.vap.cart.model.BatchFetchShopCouponResp;
import com.jalnelix.android.wdb.goods.bean.response.BigSaleImgResp;
import com.jalnelix.transaction.vap.coupon.model.FetchShopCouponRespDTO;
import com.jalnelix.android.wdb.goods.bean.response.FluoroscopyShopLivesResp;
import com.jalnelix.android.wdb.goods.bean.response.GetCouponListByShopRespDTO;
import com.jalnelix.android.wdb.goods.bean.response.GoodsDescriptionResponse;
import com.jalnelix.android.wdb.goods.bean.response.GoodsPraiseResponse;
import com.fenvolin.qualator.buyer.model.IMResult;
import com.jalnelix.android.wdb.homepage.model.ItemBarragesResponse;
import com.jalnelix.android.wdb.goods.bean.response.ItemCommentsResponse;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;
import com.jalnelix.android.wdb.goods.bean.response.LeftSlipItemsResp;
import com.jalnelix.android.wdb.goods.bean.response.LivingInfoResp;
import com.jalnelix.android.wdb.goods.bean.response.PrimeItemsResp;
import com.jalnelix.android.wdb.business.common.video.QueryVideoResultBean;
import com.jalnelix.android.wdb.goods.bean.response.RecommendGoodsResponse;
import com.jalnelix.android.wdb.goods.bean.response.RegularCustomerSayingResponse;
import com.jalnelix.android.wdb.goods.bean.response.RouteResp;
import com.jalnelix.android.wdb.goods.bean.response.SubscribeResp;
import com.jalnelix.android.wdb.goods.bean.response.UpdateRecentAddressResp;
import com.fenvolin.qualator.buyer.goodsdetail.bean.response.BuyerExperienceResponse;
import com.jalnelix.android.wdb.goods.model.CouponInfoInGood;
import com.jalnelix.android.wdb.goods.model.commodity.CommodityCommentBean;

import java.util.List;

public interface GoodsThorApi {
    //获取卖家IM id
    @ThorApi(name = "shop.getSellerIMId", scope = "ares", version = "1.1")
    @Deprecated
    void getSellerImId(GetIMIDRequest params, ThorCallback<IMResult> callback);

    //商品页面请求接口
    @ThorApi(name = "getItemInfo", scope = "detailmjb", version = "1.4")
    void getItemInfo(ItemInfoRequest params, ThorCallback<ItemInfoResponse> callback);

    //获取商品描述
    @ThorApi(name = "getDetailDesc", scope = "detailmjb", version = "1.0")
    void getDetailDesc(DetailDescRequest params, ThorCallback<GoodsDescriptionResponse> callback);

    //根据商品id,获取推荐的旗帜款
    @ThorApi(name = "getPrimeItems", scope = "detailmjb", version = "1.1")
    void getPrimeItems(PrimeItemsReq params, ThorCallback<PrimeItemsResp> callback);

    //根据商品id,获取商品售罄态的相似推荐
    @ThorApi(name = "getSellOutSimItems", scope = "warlock", version = "1.0")
    void getSellOutSimItems(PrimeItemsReq params, ThorCallback<PrimeItemsResp> callback);

    //根据商品id,获取常买客的评论
    @ThorApi(name = "getRegularCustomerSaying", scope = "detailmjb", version = "1.0")
    void getRegularCustomerSaying(RegularCustomerSayingRequest params, ThorCallback<RegularCustomerSayingResponse> callback);

    //根据商品id,获取商品评论
    @ThorApi(name = "getItemCommentCard", scope = "detailmjb", version = "1.0")
    void getItemCommentCard(ItemCommentsRequest params, ThorCallback<ItemCommentsResponse> callback);

    //根据商品id,获取商品详情底纹词
    @ThorApi(name = "search.itemDetailShadowWord", scope = "faith", version = "1.0")
    void searchDetailShadowWord(DetailShadowRequest params, ThorCallback<DetailShadowDTO> callback);

    //获取商品弹幕
    @ThorApi(name = "getItemBarrages", scope = "detailmjb", version = "1.0")
    void getItemBarrages(ItemBarragesRequest params, ThorCallback<ItemBarragesResponse> callback);

    //点赞/取消点赞
    @ThorApi(name = "buyerExperience.praise", scope = "community", version = "1.0")
    void praiseGoods(GoodsPraiseParam params, ThorCallback<GoodsPraiseResponse> callback);

    /**
     * Pairs with praiseGoods in the same community scope. It takes its own GoodsCancelPraiseParam
     * but reports through the same GoodsPraiseResponse type, so one callback type can serve both
     * the praise and the cancel path. Nothing in the interface links the two calls.
     */
    @ThorApi(name = "buyerExperience.cancelPraise", scope = "community", version = "1.0")
    void cancelGoodsPraise(GoodsCancelPraiseParam params, ThorCallback<GoodsPraiseResponse> callback);

    //地址接口
    @ThorApi(name = "baseGetSubAddress", scope = "address", version = "1.0")
    void getSubAddress(AddressRegionReqProxyDTO params, ThorCallback<List<AddressRegionRespProxyDTO>> callback);

    //地址列表
    @ThorApi(name = "buyerGetAddressList", scope = "address", version = "1.0")
    void getAddressList(AddressReqProxyDTO params, ThorCallback<List<AddressRespProxyDTO>> callback);

    /**
     * Third call in the address scope. The callbacks of getSubAddress and getAddressList receive a
     * List of DTOs, but this one takes an update request and answers with a single
     * UpdateRecentAddressResp.
     */
    @ThorApi(name = "buyerUpdateRecentAddress", scope = "address", version = "1.0")
    void updateRecentAddress(UpdateRecentAddressReq params, ThorCallback<UpdateRecentAddressResp> callback);

    //直播接口
    @ThorApi(name = "live.liveInfoForItem", scope = "live", version = "1.0")
    void getLiveInfoForItem(LivingInfoReq params, ThorCallback<LivingInfoResp> callback);

    //买家查询视频接口
    @ThorApi(name = "queryVideoPublicUrl", scope = "vimg", version = "1.0")
    void queryVideoPublicUrl(QueryVideoUrlRequest params, ThorCallback<QueryVideoResultBean> callback);

    //左滑推荐商品
    @ThorApi(name = "recommend.leftSlipItems", scope = "warlock", version = "1.0")
    void getLeftSlipItems(LeftSlipItemsReq params, ThorCallback<LeftSlipItemsResp> callback);

    //订阅直播间
    @ThorApi(name = "live.subscription", scope = "live", version = "1.0")
    void subscribeLive(SubscriptionReq params, ThorCallback<Boolean> callback);

    /**
     * 店铺优惠券
     */
    @ThorApi(name = "coupon.getShopCoupons", scope = "ares", version = "1.1")
    void getShopCoupons(CouponShopRequestInGood params, ThorCallback<List<CouponInfoInGood>> callback);

    //店铺直播透视
    @ThorApi(name = "live.fluoroscopyShopLives", scope = "live", version = "1.0")
    void fluoroscopyShopLives(FluoroscopyShopLivesReq params, ThorCallback<FluoroscopyShopLivesResp> callback);

    //获取商品大促图片
    @ThorApi(name = "launch.materialJson", scope = "zhuge", version = "1.0")
    void getBigSaleMaterial(BigSaleImgReq params, ThorCallback<BigSaleImgResp> callback);

    //下单路由
    @ThorApi(name = "route.precheck", scope = "chainstore", version = "1.0")
    void precheckRoute(PreRouteReq params, ThorCallback<RouteResp> callback);

    /**
     * Second route call in the chainstore scope. It and precheckRoute both deliver a RouteResp, so
     * the same response handling fits either, but the requests differ (PreRouteReq versus
     * AutoRouteReq). The interface does not require precheckRoute to run first, so any such order
     * is left to the caller.
     */
    @ThorApi(name = "route.autoroute", scope = "chainstore", version = "1.0")
    void autoRoute(AutoRouteReq params, ThorCallback<RouteResp> callback);

    //自动领券
    @ThorApi(name = "coupon.autoFetchCashCoupon", scope = "medusa", version = "1.0")
    void autoFetchCashCoupon(AutoFetchCashCouponRequest params, ThorCallback<AutoFetchCashCouponResponse> callback);

    //一键领取店铺优惠券
    @ThorApi(name = "buyer.batchFetchShopCoupon", scope = "vmpcoupon", version = "1.0")
    void batchFetchShopCoupon(BatchFetchShopCouponReq params, ThorCallback<BatchFetchShopCouponResp> callback);

    /**
     * 订阅商品通知
     */
    @ThorApi(name = "itemnotice.subscribe", scope = "itemtask", version = "1.0")
    void subscribeItemNotice(SubscribeReq params, ThorCallback<SubscribeResp> callback);

    /**
     * 商品的买家体验列表
     */
    @ThorApi(name = "buyerExperience.listByItem", scope = "community", version = "1.0")
    void listBuyerExperienceByItem(BuyerExperienceRequestInGood params, ThorCallback<BuyerExperienceResponse> callback);

    /**
     * Comment list from the wdcomment scope, separate from getItemCommentCard in detailmjb. It
     * takes a CommodityCommentRequest and its callback receives a CommodityCommentBean rather than
     * an ItemCommentsResponse, so the two comment sources are not interchangeable at the type
     * level.
     */
    @ThorApi(name = "queryCommentList", scope = "wdcomment", version = "1.0")
    void queryCommentList(CommodityCommentRequest params, ThorCallback<CommodityCommentBean> callback);

    /**
     * Recommendation call at version 1.3 of the detailmjb scope, separate from getPrimeItems and
     * getLeftSlipItems. Its request class comes from the buyer goodsdetail request package, while
     * its response class comes from the goods bean response package.
     */
    @ThorApi(name = "getRecommendItems", scope = "detailmjb", version = "1.3")
    void getRecommendItems(RecommendGoodsRequest params, ThorCallback<RecommendGoodsResponse> callback);

    //领取优惠券
    @ThorApi(name = "fetchShopCoupon", scope = "vmpcoupon", version = "1.0")
    void fetchShopCoupon(FetchShopCouponReqDTO params, ThorCallback<FetchShopCouponRespDTO> callback);

    //查看优惠券列表
    @ThorApi(name = "buyerShopCoupon.queryTheoreticallyAvailableCoupon", scope = "vmpcoupon", version = "1.0")
    void queryAvailableCouponsByShop(GetCouponListByShopReqDTO params, ThorCallback<GetCouponListByShopRespDTO> callback);
}
