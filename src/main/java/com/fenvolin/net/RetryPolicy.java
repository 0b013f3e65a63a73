package com.fenvolin.net;

import com.fenvolin.lib.analysis.net.excepiton.RequestError;
import com.fenvolin.net.request.IRequest;
import com.fenvolin.net.request.NetResponse;

/**
 * The default retry rule in the form the buyer app's policies override: the request task's calls
 * reach {@link #retry(NetResponse, RequestError)} and {@link #onRetrySuccess(NetResponse)}.
 */
public class RetryPolicy extends DefaultRetryPolicy {

    @Override
    public final void retry(IRequest request, RequestError error) throws RequestError {
        if (request instanceof NetResponse) {
            retry((NetResponse) request, error);
        } else {
            super.retry(request, error);
        }
    }

    public void retry(NetResponse response, RequestError error) throws RequestError {
        super.retry(response, error);
    }

    @Override
    public final void onRetrySuccess(IRequest request) {
        if (request instanceof NetResponse) {
            onRetrySuccess((NetResponse) request);
        } else {
            super.onRetrySuccess(request);
        }
    }

    public void onRetrySuccess(NetResponse response) {
        super.onRetrySuccess(response);
    }
}
