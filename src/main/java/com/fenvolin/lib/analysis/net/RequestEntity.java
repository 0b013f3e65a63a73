package com.fenvolin.lib.analysis.net;

import com.fenvolin.lib.analysis.net.request.IRequest;

/**
 * Handle of a submitted request: lets the caller ask about and cancel it.
 */
public class RequestEntity {

    private final HttpRequestTask<?> mTask;

    RequestEntity(HttpRequestTask<?> task) {
        mTask = task;
    }

    public boolean isCancelled() {
        return mTask != null && mTask.isCancelled();
    }

    public boolean isDone() {
        return mTask == null || mTask.isDone();
    }

    /** Cancels the request; its handler then gets onCancel and no result. */
    public boolean cancel() {
        return mTask != null && mTask.cancel();
    }

    public IRequest getRequest() {
        return mTask == null ? null : mTask.getRequest();
    }
}
