package com.fenvolin.net;

/**
 * The caller's hold on a request sent through {@link NetClient}: to cancel it and ask its state.
 */
public class RequestHandle {
    private final RequestEntity mEntity;

    public RequestHandle(RequestEntity entity) {
        mEntity = entity;
    }

    public boolean cancel() {
        return mEntity.cancel();
    }

    public boolean isCancelled() {
        return mEntity.isCancelled();
    }

    public boolean isFinished() {
        return mEntity.isDone();
    }
}
