package com.fenvolin.net;

import com.fenvolin.lib.analysis.net.excepiton.RequestError;
import com.fenvolin.net.request.IRequest;

/**
 * Decides after a failed attempt whether the request is tried again.
 */
public interface IRetryPolicy {

    /**
     * Returns normally to allow another attempt, or throws the error (or another one) to stop.
     */
    void retry(IRequest request, RequestError error) throws RequestError;

    /** Called when an attempt after at least one retry succeeded. */
    void onRetrySuccess(IRequest request);
}
