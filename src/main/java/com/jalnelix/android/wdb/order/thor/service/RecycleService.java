package com.jalnelix.android.wdb.order.thor.service;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.order.model.request.ResellShowReqDTO;
import com.jalnelix.android.wdb.order.model.response.ResellShowResponse;

/**
 * Remote call of the resell (second-hand) entry shown in the order center.
 */
public interface RecycleService {

    @ThorApi(scope = "recycle", name = "resellShow", version = "1.0")
    void resellShow(ResellShowReqDTO request, ThorCallback<ResellShowResponse> callback);
}
