package com.fenvolin.qualator.buyer.vap;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

/**
 * The gateway APIs of scope "feedserver" that the older screens call through VapClient. The request
 * object is sent as the body; the answer is parsed into the callback's type.
 */
public interface FeedServerVapService {

    @ThorApi(scope = "feedserver", name = "feed.addFeed", version = "1.0")
    void addFeed(Object request, ThorCallback<java.util.Map<String, Object>> callback);

    @ThorApi(scope = "feedserver", name = "feed.postVideoDynamic", version = "1.0")
    void postVideoDynamic(Object request, ThorCallback<java.util.Map<String, Object>> callback);
}
