/*
 * Deprecated callback base that narrows BaseVapCallback's call-aware onError and onResponse to
 * single-argument abstract methods, dropping the VapCall. Its constructors only forward the
 * response type information, as a Class, a TypeToken or a fastjson TypeReference, or as a null
 * Class.
 */
package com.qualator.network.vap.core;

import android.support.annotation.UiThread;

import com.alibaba.fastjson.TypeReference;
import com.jalnelix.android.lib.adaptee.TypeToken;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.call.VapCall;

/**
 * <p>
 * <strong>Vap异步回调抽象类</strong>
 */
@Deprecated
public abstract class VapCallback<T> extends BaseVapCallback<T> {
    @SuppressWarnings("deprecation")
    public VapCallback() {
        // The cast picks the Class overload of the super constructor.
        super((Class<T>) null);
    }

    public VapCallback(Class<T> clazz) {
        super(clazz);
    }

    public VapCallback(TypeToken<T> token) {
        super(token);
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    public VapCallback(TypeReference<T> typeReference) {
        super(typeReference);
    }

    @UiThread
    @Override
    public final void onError(VapCall call, Status status) {
        onError(status);
    }

    @UiThread
    @Override
    public final void onResponse(VapCall call, T response) {
        // The VapCall argument is dropped here too; only the response reaches the subclass.
        onResponse(response);
    }

    @UiThread
    public abstract void onError(Status status);

    @UiThread
    public abstract void onResponse(T response);

}
