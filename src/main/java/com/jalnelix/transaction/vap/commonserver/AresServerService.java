package com.jalnelix.transaction.vap.commonserver;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.transaction.cart.model.RecommendTagsResponse;
import com.jalnelix.transaction.vap.commonserver.model.PayReduceRequest;
import com.jalnelix.transaction.vap.commonserver.model.PayReduceResponse;

/**
 * Remote calls of the ares and medusa services, as AreasServerService names them, answered through ThorCallback.
 */
public interface AresServerService {

    @ThorApi(name = "shareDeduce.getShareAddress", scope = "medusa", version = "1.0")
    void getPayReduceInfo(PayReduceRequest req, ThorCallback<PayReduceResponse> callback);

    @ThorApi(name = "recommend.getUserPreferTags", scope = "ares", version = "1.0")
    void getRecommendTags(Object req, ThorCallback<RecommendTagsResponse> callback);
}
