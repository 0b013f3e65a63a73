/*
 * Holds an HttpRequestTask through a weak reference and forwards cancel and state queries to it.
 * Once the task has been collected, cancel reports false, while isCancelled and isDone report
 * true.
 */
package com.fenvolin.net;

import java.lang.ref.WeakReference;

/**
 * @综述:HttpRequestTask的持有对象
 */
public class RequestEntity {
    public WeakReference<HttpRequestTask> mHttpRequestTask;

    public RequestEntity(HttpRequestTask httpRequestTask) {
        mHttpRequestTask = new WeakReference<HttpRequestTask>(httpRequestTask);
    }

    public boolean cancel() {
        HttpRequestTask task = mHttpRequestTask.get();
        return task == null ? false : task.cancel();
    }


    public boolean isCancelled() {
        HttpRequestTask task = mHttpRequestTask.get();
        return task == null ? true : task.isCancelled();
    }


    public boolean isDone() {
        HttpRequestTask task = mHttpRequestTask.get();
        return task == null ? true : task.isDone();
    }
}
