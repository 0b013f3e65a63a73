package com.fenvolin.payment.net.excepiton;

/**
 * The response body could not be parsed as a JSON object or array.
 */
public class JsonFormatError extends RequestError {

    public JsonFormatError(String message) {
        super(message);
    }
}
