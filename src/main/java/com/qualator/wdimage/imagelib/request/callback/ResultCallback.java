package com.qualator.wdimage.imagelib.request.callback;

/**
 * Answer of an asynchronous query: whether it succeeded and, if so, its value.
 */
public interface ResultCallback<T> {

    void onResult(boolean success, T result);
}
