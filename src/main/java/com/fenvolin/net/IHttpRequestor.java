package com.fenvolin.net;

import com.fenvolin.net.request.IRequest;

import org.apache.http.HttpResponse;

/**
 * Sends one request over HTTP and gives the raw answer; abort stops a running request, close frees
 * the connection once the answer is read.
 */
public interface IHttpRequestor {
    HttpResponse doRequest(IRequest request) throws Exception;

    void abort();

    void close();
}
