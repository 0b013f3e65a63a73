/*
 * A LinkedBlockingQueue that writes an info log line with its given name, its current size and the
 * element for each take and each offer.
 */
package com.jalnelix.android.lib.executor;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 打印阻塞队列插入和取日志
 */
public class LogLinkedBlockingQueue<E> extends LinkedBlockingQueue<E> {
    static final String TAG = "LogLinked";
    String name;

    public LogLinkedBlockingQueue(String name) {
        this.name = name;
    }

    @Override
    public E take() throws InterruptedException {
        // Logs after removing, so the logged size already excludes the taken element; both offers
        // log before inserting, so their size excludes the new element.
        final E e = super.take();
        log(buildLogStr(e, "take"));
        return e;
    }

    @Override
    public boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException {
        log(buildLogStr(e, "offer"));
        return super.offer(e, timeout, unit);
    }

    @Override
    public boolean offer(E e) {
        log(buildLogStr(e, "offer"));
        return super.offer(e);
    }

    private String buildLogStr(E e, String methodType) {
        return name + "  method is " + methodType + "cSize " + size() + " ob:" + e.toString();
    }

    private void log(String info) {
        Log.i(TAG, info);
    }

}
