package com.fenvolin.payment.request;

import android.content.Context;

import com.fenvolin.payment.net.error.NetError;

import java.util.HashMap;
import java.util.Map;

import melrelor.request.Request2;
import melrelor.request.RequestBuilder;

/**
 * A payment request that answers through a {@link RequestCallback}: the parsed result, or a
 * {@link RequestFailure.RequestError}. Subclasses give the url and say whether the parameters are
 * signed.
 */
public abstract class RequestCallbacks<T> extends AbsPaymentRequest<T> {

    /**
     * Failures are delivered as onFail(RequestError2); a screen that takes the failure as a plain
     * RequestError gets it there.
     */
    public interface RequestCallback<T> {
        void onSuccess(T result);

        default void onFail(RequestFailure.RequestError error) {
        }

        default void onFail(RequestFailure.RequestError2 error) {
            onFail((RequestFailure.RequestError) error);
        }
    }

    public RequestCallbacks(Context context, Map<String, String> params, final RequestCallback<? super T> callback) {
        super(context, params, new ResponseCallback<T>() {
            @Override
            public void onSuccess(T result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFail(BaseResponseHandler.FailureInfo info) {
                if (callback != null) {
                    callback.onFail((RequestFailure.RequestError2) new RequestFailure.ErrorInfo(info.request, new NetError(info.error), info.error));
                }
            }
        });
    }

    protected abstract String getUrl();

    protected boolean needsSignature() {
        return true;
    }

    @Override
    protected String createRequestHost() {
        return getUrl();
    }

    /**
     * Unsigned requests go out with the caller's parameters only.
     */
    @Override
    protected Request2 createRequest() {
        if (needsSignature()) {
            return super.createRequest();
        }
        RequestBuilder builder = new RequestBuilder(context, isGetMethod() ? 0 : 1, getUrl());
        if (mParams == null) {
            mParams = new HashMap<String, String>();
        }
        builder.addParams(mParams);
        return builder;
    }
}
