package com.fenvolin.net.handler;

import android.text.TextUtils;

import com.fenvolin.net.request.DefaultRequest;
import com.fenvolin.net.request.IRequest;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Follows a redirect to its Location with a GET, carrying the name and value of a cookie the
 * answer sets; at most five redirects.
 */
public class DefaultRedirectHandler implements IRedirectHandler {
    private static final int MAX_REDIRECTS = 5;

    @Override
    public int getMaxRedirectCount() {
        return MAX_REDIRECTS;
    }

    @Override
    public IRequest getDirectRequest(HttpResponse response) {
        Header location = response == null ? null : response.getFirstHeader("Location");
        if (location == null || TextUtils.isEmpty(location.getValue())) {
            return null;
        }
        DefaultRequest request = new DefaultRequest(null, location.getValue());
        Header cookie = response.getFirstHeader("Set-Cookie");
        if (cookie != null && !TextUtils.isEmpty(cookie.getValue())) {
            request.addHeader("Cookie", cookie.getValue().split(";", 2)[0].trim());
        }
        return request;
    }
}
