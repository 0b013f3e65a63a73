package com.jalnelix.flutter.buyer_assemble.view.model;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

/**
 * The live index API the live card asks, the same one the live pages call.
 */
public interface PlayGateway {
    @ThorApi(name = "live.index", scope = "live", version = "4.0")
    void getLiveIndex(LiveIdRequest request, ThorCallback<LiveIndexBean> callback);
}
