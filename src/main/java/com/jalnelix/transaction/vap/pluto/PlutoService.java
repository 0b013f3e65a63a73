package com.jalnelix.transaction.vap.pluto;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.transaction.vap.pluto.model.SimilarRecommendRes;
import java.util.Map;

/**
 * Remote calls of the similar item recommendation.
 */
public interface PlutoService {

    @ThorApi(name = "similarRecommend", scope = "pluto", version = "1.0")
    void similarRecommend(Map<String, Object> params, ThorCallback<SimilarRecommendRes> callback);
}
