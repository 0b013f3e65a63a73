/*
 * Declares a remote call that sends a PushTipRequest and delivers the reply as a JSON object to a
 * callback that runs off the UI thread.
 */
package com.fenvolin.qualator.buyer.push.open;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

public interface PushTipApi {
    @ThorApi(name = "exhibit.space", scope = "poseidon", version = "1.0", callbackOnUI = false)
    void fetchPushTip(PushTipRequest request, ThorCallback<JSONObject> callback);
}
