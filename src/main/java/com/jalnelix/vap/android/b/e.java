package com.jalnelix.vap.android.b;

import com.jalnelix.vap.android.call.VapCall;

/**
 * One gateway call that a vap callback is answered on; f() is the request it was sent with.
 */
public class e implements VapCall {
    private final Request request;

    public e(String url) {
        this.request = new Request(url);
    }

    public Request f() {
        return request;
    }

    /**
     * The request of a call: b() is its url, whose path ends in the API name and version.
     */
    public static final class Request {
        private final String url;

        Request(String url) {
            this.url = url;
        }

        public String b() {
            return url;
        }
    }
}
