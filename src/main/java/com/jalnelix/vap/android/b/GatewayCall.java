package com.jalnelix.vap.android.b;

import com.jalnelix.vap.android.call.VapCall;

/**
 * One gateway call that a vap callback is answered on; getRequest() is the request it was sent
 * with.
 */
public class GatewayCall implements VapCall {
    private final Request request;

    public GatewayCall(String url) {
        this.request = new Request(url);
    }

    public Request getRequest() {
        return request;
    }

    /**
     * The request of a call: getUrl() is its url, whose path ends in the API name and version.
     */
    public static final class Request {
        private final String url;

        Request(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
