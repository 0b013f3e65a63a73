package com.jalnelix.android.wdb.business.common.group.collect;

import com.fenvolin.qualator.buyer.model.MoveClassifyResponse;
import com.fenvolin.qualator.buyer.model.SimpleResponse;
import com.fenvolin.qualator.buyer.model.ReceiveCouponInfo;
import com.fenvolin.qualator.buyer.model.commodity.CollectCommodityRecordBean;
import com.fenvolin.qualator.buyer.request.CollectCommodityRequest;
import com.fenvolin.qualator.buyer.request.CouponReceiveRequest;
import com.fenvolin.qualator.buyer.request.SpecialAttentionRequest;
import com.fenvolin.qualator.buyer.request.UpdateCGShopRequest;
import com.fenvolin.qualator.buyer.request.UpdateShopToClassifyRequest;
import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.business.common.group.collect.bean.CancelCollectCommodityRequest;

/**
 * Gateway calls of collecting goods and shops and of taking a shop's coupon. The names are those
 * the app's other services give the same calls; collect.collectItem and coupon.receiveShopCoupons
 * follow them.
 */
public interface CommonService {
    @ThorApi(name = "collect.collectItem", scope = "ares", version = "1.0")
    void collectItem(CollectCommodityRequest request, ThorCallback<CollectCommodityRecordBean> callback);

    @ThorApi(name = "collect.cancelCollectItem", scope = "ares", version = "1.0")
    void cancelCollectItem(CancelCollectCommodityRequest request, ThorCallback<CollectCommodityRecordBean> callback);

    @ThorApi(name = "join.collectGroup", scope = "ares", version = "1.0")
    void moveShopClassify(UpdateShopToClassifyRequest request, ThorCallback<MoveClassifyResponse> callback);

    @ThorApi(name = "my.deleteCollectShop", scope = "ares", version = "1.0")
    void updateCollectGroupShop(UpdateCGShopRequest request, ThorCallback<SimpleResponse> callback);

    @ThorApi(name = "collect.specialCollectShop", scope = "ares", version = "1.0")
    void specialAttention(SpecialAttentionRequest request, ThorCallback<Boolean> callback);

    @ThorApi(name = "collect.cancelSpecialCollectShop", scope = "ares", version = "1.0")
    void cancelSpecialAttention(SpecialAttentionRequest request, ThorCallback<Boolean> callback);

    @ThorApi(name = "coupon.receiveShopCoupons", scope = "ares", version = "1.0")
    void receiveShopCoupons(CouponReceiveRequest request, ThorCallback<ReceiveCouponInfo> callback);
}
