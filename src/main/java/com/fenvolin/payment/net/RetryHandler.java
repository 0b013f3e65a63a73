/*
 * Decides retries for a request: throwing from onRetryError stops them, returning allows another
 * attempt.
 */
package com.fenvolin.payment.net;

import com.fenvolin.payment.net.excepiton.RequestError;
import melrelor.request.Request2;

public interface RetryHandler {

    public void onRetrySuccess(Request2 request);

    public void onRetryError(Request2 request, RequestError error) throws RequestError;

}
