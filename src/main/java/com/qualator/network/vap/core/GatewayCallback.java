package com.qualator.network.vap.core;

import com.alibaba.fastjson.TypeReference;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.b.GatewayCall;
import com.jalnelix.vap.android.call.VapCall;

/**
 * A vap callback that is answered with the call (GatewayCall) its request went out on.
 */
public abstract class GatewayCallback<T> extends BaseVapCallback<T> {

    public GatewayCallback(Class<T> clazz) {
        super(clazz);
    }

    public GatewayCallback(TypeReference<T> typeReference) {
        super(typeReference);
    }

    public abstract void onError(GatewayCall call, Status status);

    public abstract void onResponse(GatewayCall call, T response);

    @Override
    public final void onError(VapCall call, Status status) {
        onError(call instanceof GatewayCall ? (GatewayCall) call : null, status);
    }

    @Override
    public final void onResponse(VapCall call, T response) {
        onResponse(call instanceof GatewayCall ? (GatewayCall) call : null, response);
    }
}
