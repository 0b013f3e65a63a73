package com.fenvolin.qualator.buyer.request;

/**
 * The result a cancellable request hands on; cancelling the request marks it cancelled.
 */
public class RequestResult {
    private volatile boolean cancel;

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCancel() {
        return cancel;
    }
}
