package com.qualator.network.vap.core;

import com.alibaba.fastjson.TypeReference;
import com.jalnelix.android.lib.adaptee.TypeToken;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.call.VapCall;

import java.lang.reflect.Type;

/**
 * Answer of a vap gateway call: the response converted to T, or the error status. The type is
 * given as a class, a TypeToken or a fastjson TypeReference.
 */
public abstract class BaseVapCallback<T> {
    private Class<T> mClazz;
    private TypeToken<T> mTypeToken;
    private TypeReference<T> mTypeReference;

    public BaseVapCallback(Class<T> clazz) {
        this.mClazz = clazz;
    }

    public BaseVapCallback(TypeToken<T> typeToken) {
        this.mTypeToken = typeToken;
    }

    public BaseVapCallback(TypeReference<T> typeReference) {
        this.mTypeReference = typeReference;
    }

    /**
     * The type the response is converted to; null when none was given.
     */
    public Type getType() {
        if (mClazz != null) {
            return mClazz;
        }
        if (mTypeReference != null) {
            return mTypeReference.getType();
        }
        return mTypeToken != null ? mTypeToken.getType() : null;
    }

    public abstract void onError(VapCall call, Status status);

    public abstract void onResponse(VapCall call, T response);
}
