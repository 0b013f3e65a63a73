package com.fenvolin.payment.request;

import com.fenvolin.payment.net.error.NetError;

/**
 * The failure a payment request hands to its {@link RequestCallbacks.RequestCallback}.
 */
public class RequestFailure {

    public static class RequestError {
        public final AbsPaymentRequest request;
        public final NetError failure;

        public RequestError(AbsPaymentRequest request, NetError failure) {
            this.request = request;
            this.failure = failure;
        }
    }
}
