package com.fenvolin.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Runs request tasks on an executor and keeps the running ones, so that the tasks of one page
 * (tag made from its context) or of one request tag can be cancelled.
 */
class ExecutorWrapper {
    private static final List<HttpRequestTask> RUNNING = new ArrayList<>();

    private final Executor executor;

    ExecutorWrapper(Executor executor) {
        this.executor = executor;
    }

    void execute(HttpRequestTask task) {
        synchronized (RUNNING) {
            RUNNING.add(task);
        }
        executor.execute(task);
    }

    static void finishTask(HttpRequestTask task) {
        synchronized (RUNNING) {
            RUNNING.remove(task);
        }
    }

    static void cancelTask(Context context) {
        cancelTask(NetAppUtil.createTag(context));
    }

    static void cancelTask(String tag) {
        if (tag == null) {
            return;
        }
        List<HttpRequestTask> cancelled = new ArrayList<>();
        synchronized (RUNNING) {
            for (HttpRequestTask task : RUNNING) {
                if (task.getRequest() != null && tag.equals(task.getRequest().getTag())) {
                    cancelled.add(task);
                }
            }
            RUNNING.removeAll(cancelled);
        }
        for (HttpRequestTask task : cancelled) {
            task.cancel();
        }
    }
}
