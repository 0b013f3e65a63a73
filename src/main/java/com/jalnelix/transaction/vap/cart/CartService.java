package com.jalnelix.transaction.vap.cart;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.transaction.vap.cart.model.AddCartProxyReqDTO;
import com.jalnelix.transaction.vap.cart.model.AddCartProxyRespDTO;
import com.jalnelix.transaction.vap.cart.model.BatchFetchShopCouponReq;
import com.jalnelix.transaction.vap.cart.model.IdentityVerficationRequest;
import com.jalnelix.transaction.vap.cart.model.IdentityVerificationResponse;
import com.jalnelix.transaction.vap.cart.model.BatchFetchShopCouponResp;
import com.jalnelix.transaction.vap.cart.model.CartTagsRespDTO;
import com.jalnelix.transaction.vap.cart.model.DeleteCartProxyReqDTO2;
import com.jalnelix.transaction.vap.cart.model.EditCartRespDTO;
import com.jalnelix.transaction.vap.cart.model.GetPayListRequest;
import com.jalnelix.transaction.vap.cart.model.GetPayListResponse;
import com.jalnelix.transaction.vap.cart.model.MergePromotionReq;
import com.jalnelix.transaction.vap.cart.model.MergePromotionResp;
import com.jalnelix.transaction.vap.cart.model.QueryCartPromotionReqDTO2;
import com.jalnelix.transaction.vap.cart.model.QueryCartProxyReqDTO2;
import com.jalnelix.transaction.vap.cart.model.QueryCartProxyRespDTO2;
import com.jalnelix.transaction.vap.cart.model.QueryShopPromotionReqDTO2;
import com.jalnelix.transaction.vap.cart.model.QueryShopPromotionRespDTO2;
import com.jalnelix.transaction.vap.cart.model.RefreshCartPromotionReq;
import com.jalnelix.transaction.vap.cart.model.RefreshCartPromotionResp;

import java.util.List;

/**
 * Remote calls of the cart. As in BuyService, a call is named by its annotation and its result
 * arrives through the ThorCallback, typed by its parameter.
 */
public interface CartService {

    @ThorApi(name = "queryCart", scope = "vcart", version = "1.0")
    void queryCart(QueryCartProxyReqDTO2 req, ThorCallback<QueryCartProxyRespDTO2> callback);

    @ThorApi(name = "getCartTabs", scope = "vcart", version = "1.0")
    void getCartTags(Object req, ThorCallback<CartTagsRespDTO> callback);

    @ThorApi(name = "addCart", scope = "vcart", version = "1.0")
    void addCart(AddCartProxyReqDTO req, ThorCallback<AddCartProxyRespDTO> callback);

    @ThorApi(name = "editCart", scope = "vcart", version = "1.0")
    void editCart(QueryCartPromotionReqDTO2 req, ThorCallback<EditCartRespDTO> callback);

    @ThorApi(name = "deleteCart", scope = "vcart", version = "1.0")
    void deleteCart(DeleteCartProxyReqDTO2 req, ThorCallback<Boolean> callback);

    @ThorApi(name = "refreshCartPromotion", scope = "vcart", version = "1.0")
    void refreshCartPromotion(RefreshCartPromotionReq req, ThorCallback<List<RefreshCartPromotionResp>> callback);

    @ThorApi(name = "batchFetchShopCoupon", scope = "vcart", version = "1.0")
    void batchFetchShopCoupon(BatchFetchShopCouponReq req, ThorCallback<BatchFetchShopCouponResp> callback);

    @ThorApi(name = "getPayList", scope = "vcart", version = "1.0")
    void getPayList(GetPayListRequest req, ThorCallback<GetPayListResponse> callback);

    /** The bonded-goods order's buyer identity check (ID card number and name). */
    @ThorApi(name = "identityVerification", scope = "vcart", version = "1.0")
    void getPayList(IdentityVerficationRequest req, ThorCallback<IdentityVerificationResponse> callback);

    @ThorApi(name = "shopPromotion", scope = "vcart", version = "1.0")
    void shopPromotion(QueryShopPromotionReqDTO2 req, ThorCallback<QueryShopPromotionRespDTO2> callback);

    @ThorApi(name = "mergePromotion", scope = "vcart", version = "1.0")
    void mergePromotion(MergePromotionReq req, ThorCallback<MergePromotionResp> callback);
}
