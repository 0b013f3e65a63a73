package com.fenvolin.payment.request;

import com.fenvolin.payment.net.error.NetError;

/**
 * The failure a payment request hands to its {@link RequestCallbacks.RequestCallback}. The screens
 * name it RequestError, RequestError2 or ErrorInfo and read its NetError as failure or error: one
 * failure under those names.
 */
public class RequestFailure {

    public static class RequestError {
        public final AbsPaymentRequest request;
        public final NetError failure;
        public final NetError error;
        public final NetError info;
        public final NetError netError;
        /** The network layer's form of the failure, never null. */
        public final melrelor.net2.RequestError2 detail;
        /** The network layer's error that the failure was read from, or null. */
        public final melrelor.net2.RequestError2 cause;

        public RequestError(AbsPaymentRequest request, NetError failure) {
            this(request, failure, null);
        }

        public RequestError(AbsPaymentRequest request, NetError failure, melrelor.net2.RequestError2 cause) {
            this.request = request;
            this.failure = failure;
            this.error = failure;
            this.info = failure;
            this.netError = failure;
            this.cause = cause;
            this.detail = cause != null ? cause
                    : new melrelor.net2.RequestError2(null, failure.getCode(), failure.getMessage());
        }
    }

    public static class RequestError2 extends RequestError {
        public RequestError2(AbsPaymentRequest request, NetError failure) {
            super(request, failure);
        }

        public RequestError2(AbsPaymentRequest request, NetError failure, melrelor.net2.RequestError2 cause) {
            super(request, failure, cause);
        }
    }

    public static class ErrorInfo extends RequestError2 {
        public ErrorInfo(AbsPaymentRequest request, NetError failure) {
            super(request, failure);
        }

        public ErrorInfo(AbsPaymentRequest request, NetError failure, melrelor.net2.RequestError2 cause) {
            super(request, failure, cause);
        }
    }
}
