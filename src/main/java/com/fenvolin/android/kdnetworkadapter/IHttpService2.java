package com.fenvolin.android.kdnetworkadapter;

import com.fenvolin.android.kdnetworkadapter.exception.SyncRequestException;
import com.fenvolin.weishop.network.Callback;
import com.fenvolin.weishop.network.CancelableEntity;
import com.fenvolin.weishop.network.HttpMethod;
import com.qualator.framework.annotation.Export;

/**
 * The HTTP engine behind {@link HttpManager}, made by the configured {@link IHttpFactory}.
 * callbackOnUI true delivers the callbacks on the main thread. The "common" calls are the current
 * ones; the others are kept for old callers and report failures as plain exceptions.
 */
@Export
public interface IHttpService2 {

    <T> CancelableEntity asyncGet(RequestInfo requestInfo, Callback.CommonCallback<T> callback, boolean callbackOnUI);

    <T> CancelableEntity commonAsyncGet(RequestInfo requestInfo, Callback.CommonCallback<T> callback, boolean callbackOnUI);

    <T> CancelableEntity asyncPost(RequestInfo requestInfo, Callback.CommonCallback<T> callback, boolean callbackOnUI);

    <T> CancelableEntity commonAsyncPost(RequestInfo requestInfo, Callback.CommonCallback<T> callback, boolean callbackOnUI);

    <T> CancelableEntity asyncRequest(HttpMethod method, RequestInfo requestInfo, Callback.CommonCallback<T> callback, boolean callbackOnUI);

    <T> CancelableEntity commonAsyncRequest(HttpMethod method, RequestInfo requestInfo, Callback.CommonCallback<T> callback, boolean callbackOnUI);

    <T> T get(RequestInfo requestInfo, Class<T> resultType) throws Exception;

    <T> T commonGet(RequestInfo requestInfo, Class<T> resultType) throws SyncRequestException;

    <T> T post(RequestInfo requestInfo, Class<T> resultType) throws Exception;

    <T> T commonPost(RequestInfo requestInfo, Class<T> resultType) throws SyncRequestException;

    <T> T request(HttpMethod method, RequestInfo requestInfo, Class<T> resultType) throws Exception;

    <T> T commonRequest(HttpMethod method, RequestInfo requestInfo, Class<T> resultType) throws SyncRequestException;

    /** Downloads url to savePath, reporting progress to the callback. */
    void download(String url, String savePath, Callback.DownloadCallback callback);
}
