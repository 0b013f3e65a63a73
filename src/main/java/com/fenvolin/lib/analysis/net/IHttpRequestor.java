package com.fenvolin.lib.analysis.net;

import com.fenvolin.lib.analysis.net.request.IRequest;

import org.apache.http.HttpResponse;

/**
 * One transport performing a single request; a new one is made for each attempt.
 */
public interface IHttpRequestor {

    HttpResponse doRequest(IRequest request) throws Exception;

    /** Interrupts a running request where the transport allows it. */
    void abort();

    /** Releases the connection; the response body can no longer be read afterwards. */
    void close();
}
