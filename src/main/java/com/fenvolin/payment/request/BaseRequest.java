package com.fenvolin.payment.request;

import android.content.Context;

import java.util.Map;

/**
 * A signed payment request whose answer reaches a {@link RequestCallback} as a plain Object.
 */
public abstract class BaseRequest extends RequestCallbacks<Object> {

    /**
     * The failure reaches whichever of the two forms the screen overrides.
     */
    public interface RequestCallback extends RequestCallbacks.RequestCallback<Object> {

        default void onFail(RequestFailure.ErrorInfo error) {
        }

        default void onFail(RequestResult.RequestError2 error) {
        }

        @Override
        default void onFail(RequestFailure.RequestError2 error) {
            if (error instanceof RequestFailure.ErrorInfo) {
                onFail((RequestFailure.ErrorInfo) error);
            } else {
                onFail(new RequestFailure.ErrorInfo(error.request, error.failure, error.cause));
            }
            onFail(new RequestResult.RequestError2(error));
        }
    }

    public BaseRequest(Context context, Map<String, String> params, RequestCallbacks.RequestCallback<Object> callback) {
        super(context, params, callback);
    }
}
