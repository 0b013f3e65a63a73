package com.fenvolin.qualator.buyer.vap;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

/**
 * The gateway APIs of scope "imrelation" that the older screens call through VapClient. The request
 * object is sent as the body; the answer is parsed into the callback's type.
 */
public interface ImRelationVapService {

    @ThorApi(scope = "imrelation", name = "block.delete", version = "1.0")
    void delShielding(Object request, ThorCallback<com.fenvolin.qualator.buyer.model.BooleanResponse> callback);
}
