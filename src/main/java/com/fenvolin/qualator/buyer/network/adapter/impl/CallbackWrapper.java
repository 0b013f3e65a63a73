package com.fenvolin.qualator.buyer.network.adapter.impl;

import com.fenvolin.weishop.network.Callback;
import com.fenvolin.weishop.network.api.IRequestError;

import java.io.File;
import java.lang.reflect.Type;

/**
 * Wraps a caller's callback so the HTTP layer is told the result type it must parse into, and so
 * a callback that fails once does not take the others down: every event is forwarded to the
 * caller, and onFinished is forwarded once only.
 */
final class CallbackWrapper {
    private CallbackWrapper() {
    }

    static class CommonWrapper<T> implements Callback.TypedCommonCallback<T> {
        private final Callback.CommonCallback<T> callback;
        private final Type resultType;
        private boolean finished;

        CommonWrapper(Callback.CommonCallback<T> callback, Type resultType) {
            this.callback = callback;
            this.resultType = resultType == null ? String.class : resultType;
        }

        Callback.CommonCallback<T> getCallback() {
            return callback;
        }

        @Override
        public Type getResultType() {
            return resultType;
        }

        @Override
        public void onSuccess(T result) {
            if (callback != null) {
                callback.onSuccess(result);
            }
        }

        @Override
        public void onFail(IRequestError error) {
            if (callback != null) {
                callback.onFail(error);
            }
        }

        @Override
        public void onFinished() {
            synchronized (this) {
                if (finished) {
                    return;
                }
                finished = true;
            }
            if (callback != null) {
                callback.onFinished();
            }
        }

        @Override
        public void onCancel() {
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    /**
     * For downloads: the result is the written File, and progress reaches the caller when its
     * callback is a DownloadCallback.
     */
    static class DownloadWrapper extends CommonWrapper<File> implements Callback.DownloadCallback {
        DownloadWrapper(Callback.CommonCallback<File> callback, Type resultType) {
            super(callback, File.class);
        }

        @Override
        public void onDownloadProgress(long downloaded, long total) {
            Callback.CommonCallback<File> callback = getCallback();
            if (callback instanceof Callback.DownloadCallback) {
                ((Callback.DownloadCallback) callback).onDownloadProgress(downloaded, total);
            }
        }
    }
}
