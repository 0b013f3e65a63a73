package com.fenvolin.net;

import java.lang.ref.WeakReference;

/**
 * @综述:HttpRequestTask的持有对象
 */
public class RequestEntity {
    /**
     * Held weakly so this handle never keeps the task alive. Once the task is collected,
     * isCancelled and isDone report true and cancel returns false.
     */
    public WeakReference<HttpRequestTask> mHttpRequestTask;

    public RequestEntity(HttpRequestTask httpRequestTask) {
        mHttpRequestTask = new WeakReference<HttpRequestTask>(httpRequestTask);
    }

    public boolean cancel() {
        return mHttpRequestTask.get() == null ? false : mHttpRequestTask.get().cancel();
    }


    public boolean isCancelled() {
        return mHttpRequestTask.get() == null ? true : mHttpRequestTask.get().isCancelled();
    }


    public boolean isDone() {
        return mHttpRequestTask.get() == null ? true : mHttpRequestTask.get().isDone();
    }
}
