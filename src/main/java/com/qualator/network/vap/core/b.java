package com.qualator.network.vap.core;

import com.alibaba.fastjson.TypeReference;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.b.e;
import com.jalnelix.vap.android.call.VapCall;

/**
 * A vap callback that is answered with the call (e) its request went out on.
 */
public abstract class b<T> extends BaseVapCallback<T> {

    public b(Class<T> clazz) {
        super(clazz);
    }

    public b(TypeReference<T> typeReference) {
        super(typeReference);
    }

    public abstract void onError(e call, Status status);

    public abstract void onResponse(e call, T response);

    @Override
    public final void onError(VapCall call, Status status) {
        onError(call instanceof e ? (e) call : null, status);
    }

    @Override
    public final void onResponse(VapCall call, T response) {
        onResponse(call instanceof e ? (e) call : null, response);
    }
}
