package com.jalnelix.android.wdb.order.thor.service;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.order.model.request.BuyerCheckOrderGoodRequest;
import com.jalnelix.android.wdb.order.model.request.BuyerCloseOrderRequest;
import com.jalnelix.android.wdb.order.model.request.BuyerConfirmOrderRequest;
import com.jalnelix.android.wdb.order.model.request.BuyerDelayConfirmOrderRequest;
import com.jalnelix.android.wdb.order.model.request.BuyerDeleteOrderRequest;
import com.jalnelix.android.wdb.order.model.request.BuyerOrderDetailRequest;
import com.jalnelix.android.wdb.order.model.request.BuyerOrderRequest;
import com.jalnelix.android.wdb.order.model.request.BuyerPayUrlRequest;
import com.jalnelix.android.wdb.order.model.request.BuyerRemindDeliverRequest;
import com.jalnelix.android.wdb.order.model.request.BuyerSearchOrderRequest;
import com.jalnelix.android.wdb.order.model.request.EvaluatedBuyerOrderRequest;
import com.jalnelix.android.wdb.order.model.request.GetOrderStatusCountRequest;
import com.jalnelix.android.wdb.order.model.request.GetSimilarShopListRequest;
import com.jalnelix.android.wdb.order.model.request.GuessYouLikeReq;
import com.jalnelix.android.wdb.order.model.request.GuessYouLikeReqRecommendHead;
import com.jalnelix.android.wdb.order.model.request.MultiAddCartRequest;
import com.jalnelix.android.wdb.order.model.response.BuyerCheckOrderResponse;
import com.jalnelix.android.wdb.order.model.response.BuyerOrderWithFlagResponse;
import com.jalnelix.android.wdb.order.model.response.BuyerPayUrlResponse;
import com.jalnelix.android.wdb.order.model.response.CartMultiAddRespDTO;
import com.jalnelix.android.wdb.order.model.response.CloseOrderResponse;
import com.jalnelix.android.wdb.order.model.response.ConfirmOrderResponse;
import com.jalnelix.android.wdb.order.model.response.EvaluateOrdersResponse;
import com.jalnelix.android.wdb.order.model.response.OrderDelayResponse;
import com.jalnelix.android.wdb.order.model.response.OrderRemindDeliverResponse;
import com.jalnelix.android.wdb.order.model.response.OrderStatusCountResponse;
import com.jalnelix.android.wdb.order.model.response.RecommendResp;
import com.jalnelix.android.wdb.order.model.response.SearchOrderResponse;
import com.jalnelix.android.wdb.order.model.response.detail.OrderDetailInfo;
import com.jalnelix.android.wdb.order.model.response.similarshop.RecommendShopListResponse;
import com.jalnelix.android.wdb.order.model.response.similarshop.SimilarShopListResponse;

import java.util.List;

/**
 * Remote calls of the buyer's orders. The result arrives through the callback, typed by its
 * parameter; each call is named by its annotation.
 */
public interface OrderTradeService {

    @ThorApi(scope = "ordertrade", name = "getBuyerOrderList", version = "1.0")
    void getBuyerOrder(BuyerOrderRequest request, ThorCallback<BuyerOrderWithFlagResponse> callback);

    @ThorApi(scope = "ordertrade", name = "getOrderStatusCount", version = "1.0")
    void getOrderStatusCount(GetOrderStatusCountRequest request, ThorCallback<OrderStatusCountResponse> callback);

    @ThorApi(scope = "ordertrade", name = "searchBuyerOrder", version = "1.0")
    void searchOrder(BuyerSearchOrderRequest request, ThorCallback<SearchOrderResponse> callback);

    @ThorApi(scope = "ordertrade", name = "getBuyerOrderDetail", version = "1.0")
    void getOrderDetail(BuyerOrderDetailRequest request, ThorCallback<OrderDetailInfo> callback);

    @ThorApi(scope = "ordertrade", name = "getEvaluatedBuyerOrder", version = "1.0")
    void getEvaluatedBuyerOrder(EvaluatedBuyerOrderRequest request, ThorCallback<EvaluateOrdersResponse> callback);

    @ThorApi(scope = "ordertrade", name = "closeOrder", version = "1.0")
    void closeOrder(BuyerCloseOrderRequest request, ThorCallback<CloseOrderResponse> callback);

    @ThorApi(scope = "ordertrade", name = "confirmOrder", version = "1.0")
    void confirmOrder(BuyerConfirmOrderRequest request, ThorCallback<ConfirmOrderResponse> callback);

    @ThorApi(scope = "ordertrade", name = "delayConfirmOrder", version = "1.0")
    void delayConfirmOrder(BuyerDelayConfirmOrderRequest request, ThorCallback<OrderDelayResponse> callback);

    @ThorApi(scope = "ordertrade", name = "deleteOrder", version = "1.0")
    void deleteOrder(BuyerDeleteOrderRequest request, ThorCallback<Boolean> callback);

    @ThorApi(scope = "ordertrade", name = "remindDeliver", version = "1.0")
    void remindDeliver(BuyerRemindDeliverRequest request, ThorCallback<OrderRemindDeliverResponse> callback);

    @ThorApi(scope = "ordertrade", name = "checkOrderGood", version = "1.0")
    void checkOrderGood(BuyerCheckOrderGoodRequest request, ThorCallback<BuyerCheckOrderResponse> callback);

    @ThorApi(scope = "ordertrade", name = "getPayUrl", version = "1.0")
    void payUrl(BuyerPayUrlRequest request, ThorCallback<BuyerPayUrlResponse> callback);

    @ThorApi(scope = "ordertrade", name = "multiAddCart", version = "1.0")
    void multiAddCart(MultiAddCartRequest request, ThorCallback<List<CartMultiAddRespDTO>> callback);

    @ThorApi(scope = "ordertrade", name = "guessYouLikeNewest", version = "1.0")
    void guessYouLikeNewest(GuessYouLikeReq request, ThorCallback<RecommendResp> callback);

    @ThorApi(scope = "ordertrade", name = "getRecommendShopList", version = "1.0")
    void getRecommendShopList(GuessYouLikeReqRecommendHead request, ThorCallback<RecommendShopListResponse> callback);

    @ThorApi(scope = "ordertrade", name = "getSimilarShopList", version = "1.0")
    void getSimilarShopList(GetSimilarShopListRequest request, ThorCallback<SimilarShopListResponse> callback);
}
