/*
 * Declares an HTTP service with asynchronous calls that return a CancelableEntity and report to a
 * CommonCallback, and synchronous calls that return a parsed result of a given class or throw. The
 * GET and POST methods are the general request forms with a fixed HttpMethod, and each UI variant
 * pairs with a plain one that takes the same arguments.
 */
package com.fenvolin.qualator.buyer.network.adapter.api;

import com.fenvolin.qualator.buyer.network.adapter.impl.RequestData;
import com.fenvolin.weishop.network.Callback;
import com.fenvolin.weishop.network.CancelableEntity;
import com.fenvolin.weishop.network.HttpMethod;

public interface IHttpService extends ILocalService {

    public <T> CancelableEntity get(RequestData requestData, Callback.CommonCallback<T> callback);

    public <T> CancelableEntity getUI(RequestData requestData, Callback.CommonCallback<T> callback);

    public <T> CancelableEntity post(RequestData requestData, Callback.CommonCallback<T> callback);

    public <T> CancelableEntity postUI(RequestData requestData, Callback.CommonCallback<T> callback);

    public <T> CancelableEntity request(HttpMethod httpMethod, RequestData requestData, Callback
            .CommonCallback<T> callback);

    public <T> CancelableEntity requestUI(HttpMethod method, RequestData requestData, Callback
            .CommonCallback<T> callback);

    /**
     * Blocks until the response is parsed into clazz; any failure reaches the caller as the thrown
     * Exception.
     */
    public <T> T getSync(RequestData requestData, Class<T> clazz) throws Exception;

    public <T> T postSync(RequestData requestData, Class<T> clazz) throws Exception;

    public <T> T requestSync(HttpMethod method, RequestData requestData, Class<T> clazz) throws Exception;

}
