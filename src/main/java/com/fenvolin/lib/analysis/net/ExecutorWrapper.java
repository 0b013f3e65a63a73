package com.fenvolin.lib.analysis.net;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.analysis.net.request.IRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Submits request tasks and keeps the running ones. A task whose request has the same unique
 * code as one still running is not run again; it is attached to the running one and receives
 * its result.
 */
final class ExecutorWrapper {

    private static final Map<String, HttpRequestTask<?>> RUNNING = new HashMap<String, HttpRequestTask<?>>();
    private static final List<HttpRequestTask<?>> ALL = new ArrayList<HttpRequestTask<?>>();

    private final Executor mExecutor;

    ExecutorWrapper(Executor executor) {
        mExecutor = executor;
    }

    void execute(HttpRequestTask<?> task) {
        if (task == null) {
            return;
        }
        IRequest request = task.getRequest();
        String code = request == null ? null : request.getUniqueCode();
        synchronized (ExecutorWrapper.class) {
            if (!TextUtils.isEmpty(code)) {
                HttpRequestTask<?> running = RUNNING.get(code);
                if (running != null && !running.isDone()) {
                    running.addRelateTask(task);
                    return;
                }
                RUNNING.put(code, task);
            }
            ALL.add(task);
        }
        mExecutor.execute(task);
    }

    /** Called by a task when it ends, whatever the outcome. */
    static void finishTask(HttpRequestTask<?> task) {
        if (task == null) {
            return;
        }
        synchronized (ExecutorWrapper.class) {
            ALL.remove(task);
            IRequest request = task.getRequest();
            String code = request == null ? null : request.getUniqueCode();
            if (code != null && RUNNING.get(code) == task) {
                RUNNING.remove(code);
            }
        }
    }

    /** Cancels the tasks made from this context. */
    static void cancelTask(Context context) {
        cancelTask(NetAppUtil.createTag(context));
    }

    /** Cancels the tasks whose request carries this tag. */
    static void cancelTask(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        List<HttpRequestTask<?>> toCancel = new ArrayList<HttpRequestTask<?>>();
        synchronized (ExecutorWrapper.class) {
            Iterator<HttpRequestTask<?>> it = ALL.iterator();
            while (it.hasNext()) {
                HttpRequestTask<?> task = it.next();
                IRequest request = task.getRequest();
                if (request != null && tag.equals(request.getTag())) {
                    toCancel.add(task);
                }
            }
        }
        for (HttpRequestTask<?> task : toCancel) {
            task.cancel();
            finishTask(task);
        }
    }
}
