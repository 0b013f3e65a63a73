package com.fenvolin.net.handler;

/**
 * A JSON answer handler of the buyer app's request layer: object or array on success, an
 * {@link HttpError} on failure.
 */
public abstract class ResponseCallback extends JsonResponseHandler {
}
