/*
 * Declares the callbacks a network request reports to: a result or an error, plus finish and
 * cancel events, with a download variant that also reports downloaded and total amounts.
 * DefaultCommonCallback gives empty bodies, so a caller overrides only the events it needs.
 * DefaultTypedCommonCallback wraps another CommonCallback and forwards each event to it when it is
 * not null. It reports the wrapped callback's first generic argument as the result type, falling
 * back to String when there is no wrapped callback.
 */
package com.fenvolin.weishop.network;

import com.fenvolin.android.kdnetworkadapter.TypeUtils;
import com.fenvolin.weishop.network.api.IRequestError;
import com.qualator.framework.annotation.Export;

import java.io.File;
import java.lang.reflect.Type;

@Export
public interface Callback {
    @Export
    interface CommonCallback<T> {
        void onSuccess(T result);
        void onFail(IRequestError error);
        void onFinished();
        void onCancel();
    }

    @Export
    interface DownloadCallback extends CommonCallback<File> {
        void onDownloadProgress(long downloaded, long total);
    }

    @Export
    public static class DefaultCommonCallback<T> implements CommonCallback<T> {
        @Override
        public void onSuccess(T t) {

        }

        @Override
        public void onFail(IRequestError error) {

        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onCancel() {

        }
    }

    @Deprecated
    @Export
    interface TypedCommonCallback<ResultType> extends CommonCallback<ResultType> {
        Type getResultType();
    }

    @Deprecated
    @Export
    static class DefaultTypedCommonCallback<T> implements TypedCommonCallback<T> {

        /**
         * May be null: every forwarding method below checks it, and getResultType falls back to
         * String in that case.
         */
        protected CommonCallback<T> mCallback;

        public DefaultTypedCommonCallback(CommonCallback<T> callback) {
            mCallback = callback;
        }

        @Override
        public Type getResultType() {
            // Asks TypeUtils for the type the runtime class of mCallback supplies for
            // CommonCallback's type parameter at index 0; with no wrapped callback the answer is
            // String.class.
            return mCallback == null ? String.class : TypeUtils.getTypeArgument(mCallback.getClass(), CommonCallback.class, 0);
        }

        @Override
        public void onSuccess(T t) {
            onRequestSuccess(t, mCallback);
        }

        @Override
        public void onFail(IRequestError error) {
            onRequestFail(error, mCallback);
        }

        @Override
        public void onFinished() {
            onRequestFinished(mCallback);
        }

        @Override
        public void onCancel() {
            onRequestCancel(mCallback);
        }

        /**
         * The helpers take a raw CommonCallback so a result typed as Object can be handed on
         * without a cast; each one does nothing when the callback is null.
         */
        private static void onRequestSuccess(Object result, @SuppressWarnings("rawtypes") CommonCallback callback) {
            if (callback != null) {
                callback.onSuccess(result);
            }
        }

        private static void onRequestFail(IRequestError error, @SuppressWarnings("rawtypes")CommonCallback callback) {
            if (callback != null) {
                callback.onFail(error);
            }
        }

        private static void onRequestCancel(@SuppressWarnings("rawtypes")CommonCallback callback) {
            if (callback != null) {
                callback.onCancel();
            }
        }

        private static void onRequestFinished(@SuppressWarnings("rawtypes")CommonCallback callback) {
            if (callback != null) {
                callback.onFinished();
            }
        }
    }
}
