package com.fenvolin.payment.net;

import com.jalnelix.android.lib.client.core.cancellable.Cancellable;

import java.lang.ref.WeakReference;

public class RequestHandle implements Cancellable {
        public String url;
        /**
         * Weak so a handle held by a response handler does not keep the task alive. Once
         * collected, cancel returns false while isCancelled and isDone return true.
         */
        public WeakReference<HttpRequestTask> mHttpRequestTask;

        public RequestHandle(HttpRequestTask mHttpRequestTask) {
            url = "";
            this.mHttpRequestTask = new WeakReference<HttpRequestTask>(mHttpRequestTask);
        }

        public boolean cancel() {
            return (mHttpRequestTask.get() == null) ? false : mHttpRequestTask.get().cancel();
        }

        public boolean isCancelled() {
            return (mHttpRequestTask.get() == null) ? true : mHttpRequestTask.get().isCanceled();
        }

        public boolean isDone() {
            return (mHttpRequestTask.get() == null) ? true : mHttpRequestTask.get().isDone();
        }
    }
