package com.qualator.network.vap.core;

import com.alibaba.fastjson.TypeReference;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.request.Request;

import java.lang.reflect.Type;

/**
 * Answer of a gateway request, reduced to the response or the error status.
 */
public abstract class ResultCallback<T> {
    private Type mType;

    public ResultCallback() {
    }

    public ResultCallback(Class<T> clazz) {
        this.mType = clazz;
    }

    public ResultCallback(TypeReference<T> typeReference) {
        this.mType = typeReference != null ? typeReference.getType() : null;
    }

    public Type getType() {
        return mType;
    }

    public void onError(Request request, Status status) {
        onError(status);
    }

    public void onResponse(Request request, T response) {
        onResponse(response);
    }

    public abstract void onResponse(T response);

    public abstract void onError(Status status);
}
