package com.fenvolin.payment.net;

import com.jalnelix.android.lib.client.core.cancellable.Cancellable;

import java.lang.ref.WeakReference;

public class RequestHandle implements Cancellable {
        public String url;
        /**
         * Weak so a handle held by a response handler does not keep the task alive. Once
         * collected, cancel returns false and isDone true; isCancelled says whether this handle
         * cancelled it (a finished task may be collected before its answer is delivered).
         */
        public WeakReference<HttpRequestTask> mHttpRequestTask;
        private boolean cancelled;

        public RequestHandle(HttpRequestTask mHttpRequestTask) {
            url = "";
            this.mHttpRequestTask = new WeakReference<HttpRequestTask>(mHttpRequestTask);
        }

        public boolean cancel() {
            cancelled = true;
            HttpRequestTask task = mHttpRequestTask.get();
            return (task == null) ? false : task.cancel();
        }

        public boolean isCancelled() {
            HttpRequestTask task = mHttpRequestTask.get();
            return (task == null) ? cancelled : task.isCanceled();
        }

        public boolean isDone() {
            HttpRequestTask task = mHttpRequestTask.get();
            return (task == null) ? true : task.isDone();
        }
    }
