package com.fenvolin.lib.analysis.net.handler;

import android.text.TextUtils;

import com.fenvolin.lib.analysis.net.request.DefaultRequest;
import com.fenvolin.lib.analysis.net.request.IRequest;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Follows the Location header with a GET, passing on the name and value of any Set-Cookie as
 * Cookie; at most five redirects.
 */
public class DefaultRedirectHandler implements IRedirectHandler {

    private static final int MAX_REDIRECTS = 5;

    @Override
    public int getMaxRedirectCount() {
        return MAX_REDIRECTS;
    }

    @Override
    public IRequest getDirectRequest(HttpResponse response) {
        if (response == null) {
            return null;
        }
        Header location = response.getFirstHeader("Location");
        if (location == null || TextUtils.isEmpty(location.getValue())) {
            return null;
        }
        DefaultRequest request = new DefaultRequest(null, 0, location.getValue());
        Header cookie = response.getFirstHeader("Set-Cookie");
        if (cookie != null && !TextUtils.isEmpty(cookie.getValue())) {
            request.addHeader("Cookie", cookie.getValue().split(";", 2)[0].trim());
        }
        return request;
    }
}
