/*
 * Declares remote calls for the pay flow. Each method is bound by its @ThorApi annotation to an
 * API name, version and scope, and takes a request object. Every method is void, so results come
 * only through the typed ThorCallback passed alongside the request.
 */
package com.jalnelix.transaction.vap.pay;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.transaction.vap.cart.model.SeperateBuyReq;
import com.jalnelix.transaction.vap.cart.model.SeperateBuyResp;
import com.jalnelix.transaction.vap.pay.model.ApplyGroupRequest;
import com.jalnelix.transaction.vap.pay.model.ApplyJoin;
import com.jalnelix.transaction.vap.pay.model.CollectShopReq;
import com.jalnelix.transaction.vap.pay.model.GetAddressListReq;
import com.jalnelix.transaction.vap.pay.model.GetAddressListResponse;
import com.jalnelix.transaction.vap.pay.model.PayOrderDetailInfoReq;
import com.jalnelix.transaction.vap.pay.model.PayQueryInfo;
import com.jalnelix.transaction.vap.pay.model.PayQueryReq;
import com.jalnelix.transaction.vap.pay.model.PaySuccessInfo;
import com.jalnelix.transaction.vap.pay.model.PaySuccessInfoReq;
import com.jalnelix.transaction.vap.pay.model.PaySuccessMagazineRequest;
import com.jalnelix.transaction.vap.pay.model.PaySuccessMagazineResponse;
import com.jalnelix.transaction.vap.pay.model.SpecialAttentionRequest;

public interface PayService {

    /**
     * The only declaration on version 2.0; the others use 1.0 or 1.1.
     */
    @ThorApi(name = "buyerGetSellerAddressList", version = "2.0", scope = "address")
    void getAddressList(GetAddressListReq req, ThorCallback<GetAddressListResponse> callback);

    @ThorApi(name = "separateBuy", version = "1.0", scope = "vcart")
    void separateBuy(SeperateBuyReq req, ThorCallback<SeperateBuyResp> callback);

    @ThorApi(name = "buyer.pay.success.query", version = "1.0", scope = "tradeview")
    void getPayQuery(PayQueryReq req, ThorCallback<PayQueryInfo> callback);

    /**
     * Shares the name pay.success, scope ares and version 1.0 with paySuccess below and yields the
     * same PaySuccessInfo, but sends a PayOrderDetailInfoReq; each annotation is edited
     * separately.
     */
    @ThorApi(name = "pay.success", scope = "ares", version = "1.0")
    void getPayOrderDetail(PayOrderDetailInfoReq req, ThorCallback<PaySuccessInfo> callback);

    @ThorApi(name = "group.applyJoin", version = "1.1", scope = "community")
    void getGroupApply(ApplyGroupRequest request, ThorCallback<ApplyJoin> callback);

    @ThorApi(name = "pay.success", version = "1.0", scope = "ares")
    void paySuccess(PaySuccessInfoReq request, ThorCallback<PaySuccessInfo> callback);

    @ThorApi(name = "paySuccess.itemBadge", version = "1.0", scope = "rulai")
    void getPaySuccessMagazineList(PaySuccessMagazineRequest request, ThorCallback<PaySuccessMagazineResponse> callback);

    /**
     * Raw ThorCallback, so the result arrives untyped.
     */
    @ThorApi(name = "collect.batchCollectShop", version = "1.0", scope = "ares")
    void batchCollectShop(CollectShopReq request, ThorCallback callback);

    /**
     * The callback is typed Boolean, unlike batchCollectShop in the same scope.
     */
    @ThorApi(name = "collect.specialCollectShop", version = "1.0", scope = "ares")
    void specialAttention(SpecialAttentionRequest request, ThorCallback<Boolean> callback);
}
