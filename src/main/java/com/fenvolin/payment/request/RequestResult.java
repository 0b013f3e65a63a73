package com.fenvolin.payment.request;

/**
 * A failed request as the password-set screen reads it: the network layer's error itself.
 */
public class RequestResult {

    public static class RequestError2 {
        public final melrelor.net2.RequestError2 exception;

        public RequestError2(RequestFailure.RequestError error) {
            this.exception = error.detail;
        }
    }
}
