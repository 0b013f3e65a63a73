package com.jalnelix.transaction.vap.njord;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

/**
 * Remote calls of the recommendation services, named by the request's service name.
 */
public interface WarlockService {

    @ThorApi(name = "getRecommendByService", scope = "njord", version = "1.0")
    void getRecommendByService(GetRecommendByServiceReqDTO req, ThorCallback<GetRecommendByServiceResponse> callback);
}
