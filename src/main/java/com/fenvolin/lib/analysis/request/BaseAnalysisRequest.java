/*
 * Base for asynchronous analysis requests that produce a typed result T. execute asks
 * createRequest for an HTTP request, which is built by the subclass's constructRequest and filled
 * with mParams. It hands that request to HttpExecManager together with the subclass's response
 * handler and keeps the returned RequestEntity in handle. onSuccess and onFail forward to the
 * caller's ResponseCallback only while handle is set and not cancelled, then clear handle, so
 * later outcomes are dropped until execute runs again.
 */
package com.fenvolin.lib.analysis.request;

import android.content.Context;

import com.fenvolin.lib.analysis.net.HttpExecManager;
import com.fenvolin.lib.analysis.net.RequestEntity;
import com.fenvolin.lib.analysis.net.handler.JsonResponseHandler;
import com.fenvolin.lib.analysis.net.handler.ResponseError;
import com.fenvolin.lib.analysis.net.request.AbsResponseCallback;
import com.fenvolin.lib.analysis.net.request.IRequest;
import com.fenvolin.lib.analysis.request.http.BaseHttpRequest;
import com.fenvolin.lib.statistics.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class BaseAnalysisRequest<T> {

    protected volatile ResponseCallback<T> mCallback;
    protected RequestEntity handle;
    protected Map<String, String> mParams;

    public BaseAnalysisRequest(Map<String, String> params, ResponseCallback<T> callback) {
        mParams = params;
        mCallback = callback;
    }

    /**
     * Returns null without sending anything when createRequest yields null, for example before an
     * application context has been stored in AppContextHolder.
     */
    public RequestEntity execute() {
        IRequest request = createRequest();
        if (request == null) {
            return null;
        }
        handle = HttpExecManager.execute(request, createCallback());
        return handle;
    }

    protected void onFail(ResponseError error) {
        // The cancelled check lets a caller abort through the RequestEntity returned by execute.
        // Clearing handle afterwards is what stops a second delivery.
        if (mCallback != null && handle != null && !handle.isCancelled()) {
            AbsResponseCallback.ErrorEntity ee = new AbsResponseCallback.ErrorEntity();
            ee.error = error;
            mCallback.onFail(ee);
        }
        handle = null;
    }

    protected void onSuccess(Header[] headers, AbsResponseCallback.ResponseEntity<T> res) {
        if (mCallback != null && handle != null && !handle.isCancelled()) {
            mCallback.onSuccess(res.response);
        }
        handle = null;
    }

    protected abstract JsonResponseHandler createCallback();

    protected abstract T parseResponse(JSONObject json) throws Exception;

    /**
     * These are defaults for subclasses to override; this class itself never reads
     * shouldCheckUserID or getKID.
     */
    protected boolean shouldCheckUserID() {
        return false;
    }

    protected String getKID() {
        return "3.0.1";
    }

    public ResponseCallback<T> getCallback() {
        return mCallback;
    }

    protected IRequest createRequest() {
        Context context = AppContextHolder.context;
        if (context == null) {
            return null;
        }

        BaseHttpRequest request = constructRequest(context);
        // A null parameter map, whether never set or cleared through setParams(null), is replaced
        // with an empty one so addParams always receives a map.
        if (mParams == null) {
            mParams = new HashMap<String, String>();
        }
        request.addParams(mParams);
        return request;
    }

    protected abstract BaseHttpRequest constructRequest(Context context);

    /**
     * When a map was given to the constructor or setParams, that same map is stored by reference
     * and is mutated here.
     */
    public void addParam(String key, String value) {
        if (mParams == null) {
            mParams = new HashMap<String, String>();
        }
        mParams.put(key, value);
    }

    public void setParams(Map<String, String> params) {
        this.mParams = params;
    }

    public interface ResponseCallback<T> {
        void onSuccess(T response);
        void onFail(AbsResponseCallback.ErrorEntity error);
    }
}
