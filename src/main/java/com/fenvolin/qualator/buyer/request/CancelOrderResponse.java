package com.fenvolin.qualator.buyer.request;

/**
 * Whether the server cancelled the order, and its message when it refused.
 */
public class CancelOrderResponse {
    private final boolean success;
    private final String message;

    public CancelOrderResponse(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
