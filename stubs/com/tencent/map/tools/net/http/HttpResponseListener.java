// Stand-in for the Tencent map SDK's HttpResponseListener (com.tencent.map.tools.net.http), not served: the answer of a search.
package com.tencent.map.tools.net.http;

public interface HttpResponseListener {
    void onSuccess(int statusCode, Object result);

    void onFailure(int statusCode, String message, Throwable throwable);
}
