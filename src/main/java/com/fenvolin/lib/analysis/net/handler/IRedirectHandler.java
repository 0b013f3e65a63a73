package com.fenvolin.lib.analysis.net.handler;

import com.fenvolin.lib.analysis.net.request.IRequest;

import org.apache.http.HttpResponse;

/**
 * Builds the follow-up request for a redirect answer.
 */
public interface IRedirectHandler {

    /** How many redirects one request may follow. */
    int getMaxRedirectCount();

    /** The request to send next, or null to stop and keep this response. */
    IRequest getDirectRequest(HttpResponse response);
}
