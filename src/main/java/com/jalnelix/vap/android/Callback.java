/*
 * Abstract result handler for a call, giving success with typed data or failure with a Status.
 * Each constructor records a description of T in one of four forms, and any form not given stays
 * null. The getters expose those forms to whatever code delivers the results.
 */
package com.jalnelix.vap.android;

import com.alibaba.fastjson.TypeReference;
import com.jalnelix.android.lib.adaptee.TypeToken;
import com.jalnelix.vap.android.response.VapResponse;

import java.lang.reflect.Type;

@Deprecated
public abstract class Callback<T> {

    private Class<T> mClazz;
    private TypeToken<T> mTypeToken;
    private TypeReference<T> mTypeReference;
    private Type mType;

    public final Class<T> getClazz() {
        return mClazz;
    }

    public final TypeToken<T> getTypeToken() {
        return mTypeToken;
    }

    @Deprecated
    public TypeReference<T> getTypeReference() {
        return mTypeReference;
    }

    public Type getType() {
        return mType;
    }

    /**
     * All four type fields remain null with this constructor.
     */
    public Callback() {
    }

    public Callback(Class<T> clazz) {
        mClazz = clazz;
    }

    public Callback(TypeToken<T> typeToken) {
        mTypeToken = typeToken;
    }

    public Callback(TypeReference<T> typeReference) {
        mTypeReference = typeReference;
    }

    public Callback(Type type) {
        mType = type;
    }

    /**
     * Sets all four forms at once; any of them may be passed as null.
     */
    public Callback(Class<T> clazz, TypeToken<T> typeToken, TypeReference<T> typeReference, Type type) {
        mClazz = clazz;
        mTypeToken = typeToken;
        mTypeReference = typeReference;
        mType = type;
    }

    public abstract void onSuccess(VapResponse response, T data);

    public abstract void onFailed(VapResponse response, Status status);

}
