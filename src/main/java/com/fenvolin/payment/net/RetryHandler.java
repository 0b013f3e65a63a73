package com.fenvolin.payment.net;

import com.fenvolin.payment.net.excepiton.RequestError;
import melrelor.request.HttpRequest;

public interface RetryHandler {

    public void onRetrySuccess(HttpRequest request);

    /**
     * Throwing stops retries and fails the request; returning normally allows another attempt.
     */
    public void onRetryError(HttpRequest request, RequestError error) throws RequestError;

}
