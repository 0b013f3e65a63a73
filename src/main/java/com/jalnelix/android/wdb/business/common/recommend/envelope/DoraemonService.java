package com.jalnelix.android.wdb.business.common.recommend.envelope;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

/** Gateway calls of the red envelope card (names inferred from the callers). */
public interface DoraemonService {
    @ThorApi(name = "coupon.batchShowCoupon", scope = "doraemon", version = "1.0")
    void batchShowCoupon(BatchShowCouponReq request, ThorCallback<CouponResp> callback);

    @ThorApi(name = "coupon.batchFetchCoupon", scope = "doraemon", version = "1.0")
    void batchFetchCoupon(BatchShowCouponReq request, ThorCallback<CouponResp> callback);
}
