/*
 * Turns RequestData into a RequestInfo and hands it to the HttpManager singleton. Every
 * asynchronous entry point funnels into one private request method whose flag chooses
 * asyncRequestUI or asyncRequest. That method takes the result type from a typed callback or from
 * the callback's generic parameter, and wraps the callback in a download or common wrapper.
 * Synchronous calls build the same RequestInfo and return HttpManager's parsed result directly.
 */
package com.fenvolin.qualator.buyer.network.adapter.impl;

import android.os.Bundle;

import com.fenvolin.android.kdnetworkadapter.HttpManager;
import com.fenvolin.android.kdnetworkadapter.ParameterizedTypeUtil;
import com.fenvolin.android.kdnetworkadapter.RequestInfo;
import com.fenvolin.qualator.buyer.network.adapter.api.IHttpService;
import com.fenvolin.weishop.network.Callback;
import com.fenvolin.weishop.network.CancelableEntity;
import com.fenvolin.weishop.network.HttpMethod;

import java.io.File;
import java.lang.reflect.Type;

public class HttpServiceImpl implements IHttpService {
    /**
     * Package-private Bundle key under which the download file path travels in the request's extra
     * info.
     */
    static final String DOWNLOAD_FILE_PATH = "DownloadFilePath";

    @Override
    public <T> CancelableEntity get(RequestData requestData, Callback.CommonCallback<T> callback) {
        return request(HttpMethod.GET, requestData, callback);
    }

    @Override
    public <T> CancelableEntity getUI(RequestData requestData, Callback.CommonCallback<T> callback) {
        return request(HttpMethod.GET, requestData, callback, true);
    }

    @Override
    public <T> CancelableEntity post(RequestData requestData, Callback.CommonCallback<T> callback) {
        return request(HttpMethod.POST, requestData, callback);
    }

    @Override
    public <T> CancelableEntity postUI(RequestData requestData, Callback.CommonCallback<T> callback) {
        return request(HttpMethod.POST, requestData, callback, true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> CancelableEntity request(HttpMethod httpMethod, RequestData requestData, Callback.CommonCallback<T> callback) {
        return request(httpMethod, requestData, callback, false);
    }

    @Override
    public <T> CancelableEntity requestUI(HttpMethod httpMethod, RequestData requestData, Callback.CommonCallback<T> callback) {
        return request(httpMethod, requestData, callback, true);
    }

    /**
     * Shared path for all async calls: isUI true dispatches through asyncRequestUI, false through
     * asyncRequest, and both receive the same wrapped callback.
     */
    private <T> CancelableEntity request(HttpMethod httpMethod, RequestData requestData, Callback.CommonCallback<T> callback, boolean isUI) {
        RequestInfo requestInfo = getRequestInfo(httpMethod, requestData);
        Type resultType = null;
        // A TypedCommonCallback supplies its result type itself; otherwise the first type argument
        // of CommonCallback is looked up on the callback's class. A null callback fails this
        // instanceof test and then throws NullPointerException at callback.getClass().
        if (callback instanceof Callback.TypedCommonCallback) {
            resultType = ((Callback.TypedCommonCallback<T>) callback).getResultType();
        } else {
            resultType = ParameterizedTypeUtil.getParameterizedType(callback.getClass(), Callback.CommonCallback.class, 0);
        }
        CallbackWrapper.CommonWrapper callbackWrapper = null;
        // The cast to a File callback is unchecked; it matches what isDownloadRequest tested, and
        // DownloadWrapper is chosen only for those callbacks.
        if (isDownloadRequest(callback)) {
            callbackWrapper = new CallbackWrapper.DownloadWrapper((Callback.CommonCallback<File>) callback, resultType);
        } else {
            callbackWrapper = new CallbackWrapper.CommonWrapper<T>(callback, resultType);
        }
        return isUI ? HttpManager.getInstance().asyncRequestUI(httpMethod, requestInfo, callbackWrapper) : HttpManager.getInstance().asyncRequest(httpMethod, requestInfo, callbackWrapper);
    }

    @Override
    public <T> T getSync(RequestData requestData, Class<T> resultType) throws Exception {
        return requestSync(HttpMethod.GET, requestData, resultType);
    }

    @Override
    public <T> T postSync(RequestData requestData, Class<T> resultType) throws Exception {
        return requestSync(HttpMethod.POST, requestData, resultType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T requestSync(HttpMethod method, RequestData requestData, Class<T> resultType) throws Exception {
        // Builds the same RequestInfo as the async path, so headers, params, download path and
        // encryption kid are set identically, and parsing into resultType is left to
        // HttpManager.request.
        RequestInfo requestInfo = getRequestInfo(method, requestData);
        return HttpManager.getInstance().request(method, requestInfo, resultType);
    }

    /**
     * Copies url, headers, params and the encryption kid from RequestData into a RequestInfo for
     * the given method; the download path rides in an extra-info Bundle, and putString stores the
     * key even when the path is null.
     */
    private RequestInfo getRequestInfo(HttpMethod httpMethod, RequestData requestData) {
        Bundle bundle = new Bundle();
        bundle.putString(DOWNLOAD_FILE_PATH, requestData.getDownloadFilePath());
        RequestInfo requestInfo = new RequestInfo.Builder().url(requestData.getUrl())
                .httpMethod(httpMethod)
                .headers(requestData.getHeaders())
                .params(requestData.getParams())
                .addExtraInfo(bundle)
                .addEncryption("kid", requestData.getEncryptKid())
                .build();
        return requestInfo;
    }

    /**
     * A callback counts as a download when it implements DownloadCallback, or when its resolved
     * CommonCallback type argument is a Class named exactly like File. A parameterized type or a
     * File subclass therefore does not match.
     */
    private <T> boolean isDownloadRequest(final Callback.CommonCallback<T> callback) {
        boolean isDownload = false;
        if (callback instanceof Callback.DownloadCallback) {
            isDownload = true;
        } else {
            Type type = ParameterizedTypeUtil.getParameterizedType(callback.getClass(), Callback.CommonCallback.class, 0);
            if (type != null && type instanceof Class) {
                isDownload = File.class.getName().equals(((Class) type).getName());
            }
        }
        return isDownload;
    }
}
