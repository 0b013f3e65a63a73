package com.jalnelix.android.wdb.order.thor.service;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.order.model.request.TogetherBuyerFloatRequest;
import com.jalnelix.android.wdb.order.model.response.detail.TogetherBuyerFloatResponse;

/**
 * Remote call of the "buy together" float over an order's detail.
 */
public interface MedusaService {

    @ThorApi(scope = "medusa", name = "togetherBuyFloat", version = "1.0")
    void togetherBuyFloat(TogetherBuyerFloatRequest request, ThorCallback<TogetherBuyerFloatResponse> callback);
}
