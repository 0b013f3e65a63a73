/*
 * Static entry points for running Request2 calls. send picks an executor by mode and wraps the
 * request and handler in an HttpRequestTask. It passes the task to a TaskScheduler, whose shared
 * pending map merges duplicate submissions and allows cancelling by context or tag. The returned
 * RequestHandle wraps that task.
 */
package com.fenvolin.payment.net;

import android.content.Context;

import com.fenvolin.lib.log.Logger;

import java.util.concurrent.Executor;

import melrelor.net2.BinaryResponseHandler;
import melrelor.net2.ResponseHandler;
import melrelor.request.Request2;

public final class HttpRequests {
    private static Logger LOG = NetUtils.getLogger();

    public static final int MODE_DEFAULT = 0;// 默认使用IO型线程池
    public static final int MODE_ALTERNATE = 1;// 使用备用线程池

    public static RequestHandle send(Request2 request, ResponseHandler handler) {
        return send(request, handler, MODE_DEFAULT);
    }

    public static RequestHandle send(Request2 request, ResponseHandler handler, int mode) {
        Executor executor = selectExecutor(mode);
        return send(request, handler, executor);
    }

    public static RequestHandle send(Request2 request, ResponseHandler handler,
                                      Executor executor) {
        if (request == null)
            throw new RuntimeException("reuqest is null");
        // A missing handler is replaced with a BinaryResponseHandler, while a missing request
        // throws.
        if (handler == null)
            handler = new BinaryResponseHandler();

        HttpRequestTask task = new HttpRequestTask(request, handler);
        // A new scheduler per call is enough, because its pending map and context-tag state are
        // static and shared by all instances.
        TaskScheduler scheduler = new TaskScheduler(executor);
        scheduler.submit(task);
        return new RequestHandle(task);
    }

    public static void cancelAll(Context context) {
        TaskScheduler.cancelByContext(context);
    }

    public static void cancelByTag(String tag) {
        TaskScheduler.cancelByTag(tag);
    }

    @SuppressWarnings("rawtypes")
    public static void sendAndForget(Request2 request, ResponseHandler handler) {
        if (handler == null)
            handler = new BinaryResponseHandler();

        HttpRequestTask<Request2> task = new HttpRequestTask<Request2>(request, handler);
        // Calls doLoad directly from the calling thread instead of going through TaskScheduler and
        // an executor, and returns no handle.
        task.doLoad();
    }

    private static Executor selectExecutor(int mode) {
        Executor executor = null;
        // Unknown mode values fall back to the IO executor, the same as MODE_DEFAULT.
        switch (mode) {
            case MODE_DEFAULT:
                executor = ThreadExecutors2.ioExecutor;
                break;
            case MODE_ALTERNATE:
                executor = ThreadExecutors2.priorityExecutor;
                break;
            default:
                executor = ThreadExecutors2.ioExecutor;
                break;
        }
        return executor;
    }
}
