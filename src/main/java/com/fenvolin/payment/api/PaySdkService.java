package com.fenvolin.payment.api;

import com.fenvolin.payment.model.UidModel;
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;
import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

/**
 * The payment SDK's gateway API (scope "pay") that gives the signed-in buyer's cashier id.
 */
public interface PaySdkService {

    @ThorApi(scope = "pay", name = "getUid", version = "1.0")
    Cancellable requestUid(ThorCallback<UidModel> callback);
}
