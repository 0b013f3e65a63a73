package com.jalnelix.android.wdb.business.common.remind.thor;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.business.common.remind.request.BuyerPayUrlRequest;
import com.jalnelix.android.wdb.business.common.remind.request.RemindPayReq;
import com.jalnelix.android.wdb.business.common.remind.response.BuyerPayUrlResponse;
import com.jalnelix.android.wdb.business.common.remind.response.RemindPayBarResp;
import com.jalnelix.android.wdb.business.common.remind.response.RemindPayToastResp;

/** Gateway calls of the pay reminders (names inferred from the callers). */
public interface RemindTradeService {
    @ThorApi(name = "remind.payToast", scope = "ares", version = "1.0")
    void remindPayToast(RemindPayReq request, ThorCallback<RemindPayToastResp> callback);

    @ThorApi(name = "remind.payBar", scope = "ares", version = "1.0")
    void remindPayBar(RemindPayReq request, ThorCallback<RemindPayBarResp> callback);

    @ThorApi(name = "order.payUrl", scope = "ares", version = "1.0")
    void payUrl(BuyerPayUrlRequest request, ThorCallback<BuyerPayUrlResponse> callback);
}
