package com.fenvolin.net.handler;

import com.fenvolin.net.request.IRequest;

import org.apache.http.HttpResponse;

/**
 * Decides how a 301/302 answer is followed: how many redirects a task may take, and the request
 * to send next (null to stop).
 */
public interface IRedirectHandler {
    int getMaxRedirectCount();

    IRequest getDirectRequest(HttpResponse response);
}
