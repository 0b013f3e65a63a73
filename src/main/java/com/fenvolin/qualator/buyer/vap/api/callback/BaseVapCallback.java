/*
 * Base for VAP result callbacks built on ResultCallback. The constructors only pass the target
 * type on for parsing, and onResponse(T) does nothing, leaving subclasses to decide what to do
 * with the data.
 */
package com.fenvolin.qualator.buyer.vap.api.callback;

import android.text.TextUtils;

import com.alibaba.fastjson.TypeReference;
import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.api.util.VapErrorUtils;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.request.Request;
import com.qualator.network.vap.core.ResultCallback;

/**
 * Vap 当前回调处理
 */
public abstract class BaseVapCallback<T> extends ResultCallback<T> {

    private static final String DEFAULT_DESCRIPTION = "哎呀，服务器开了个小差，再试一次吧!";

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public BaseVapCallback() {
    }

    public BaseVapCallback(Class<T> t) {
        super(t);
    }

    public BaseVapCallback(TypeReference<T> typeRef) {
        super(typeRef);
    }

    @Override
    public void onError(Request tag, Status exception) {
        super.onError(tag, exception);
    }

    @Override
    public void onResponse(Request tag, T response) {
        super.onResponse(tag, response);
    }

    @Override
    public void onResponse(T response) {

    }

    /**
     * 格式化错误状态，描述为空时使用默认描述
     *
     * @param status
     */
    @Override
    public void onError(Status status) {
        // The empty check applies to the status returned by formatEspecialError. TextUtils.isEmpty
        // treats null and "" alike, so both get DEFAULT_DESCRIPTION.
        Status vapStatus = VapErrorUtils.formatEspecialError(AppUtil.getAppContext(), status);
        if (TextUtils.isEmpty(vapStatus.getDescription())) {
            vapStatus.setDescription(DEFAULT_DESCRIPTION);
        }
    }
}
