package com.fenvolin.lib.analysis.net;

import android.content.Context;
import android.os.Build;

import com.fenvolin.lib.analysis.log.Logger;
import com.fenvolin.lib.analysis.net.handler.DefaultResponseHandler;
import com.fenvolin.lib.analysis.net.handler.IResponseHandler;
import com.fenvolin.lib.analysis.net.request.IRequest;
import com.fenvolin.lib.analysis.util.CommonUtil;

import java.io.InputStream;
import java.util.concurrent.Executor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.ByteArrayBuffer;

/**
 * A http request launcher. This class is used to call execute() to perform Http
 * Request
 *
 */
public final class HttpExecManager {

    private static Logger logger = CommonUtil.getDefaultLogger();

    /**
     * Task run on the core request thread pool
     */
    public static final int TASK_TYPE_CORE = 0;

    /**
     * Task run on the normal request thread pool
     */
    public static final int TASK_TYPE_NORMAL = 1;

    /**
     * Perform a HTTP request on the core request thread pool
     *
     * @param request
     * @return Request entity
     * @see #TASK_TYPE_CORE
     */
    public static RequestEntity execute(IRequest request, IResponseHandler handler) {
        // Defaults to the core request pool.
        return execute(request, handler, TASK_TYPE_CORE);
    }

    /**
     * Perform a HTTP request
     *
     * @param request
     * @param handler
     * @param taskType
     * @return Request entity
     */
    public static RequestEntity execute(IRequest request,
                                        IResponseHandler handler, int taskType) {
        // An unknown taskType also falls back to the core pool.
        return executeOnExecutor(request, handler, getExecutor(taskType));
    }

    /**
     * Perform a HTTP request on specified thread pool
     *
     * @param request
     * @param handler
     * @param executor
     * @return Request entity
     */
    public static RequestEntity executeOnExecutor(IRequest request,
                                                  IResponseHandler handler, Executor executor) {
        // A null request is rejected, while a null handler is replaced by DefaultResponseHandler.
        if (request == null) {
            throw new RuntimeException("reuqest is null");
        }
        if (handler == null) {
            handler = new DefaultResponseHandler();
        }

        HttpRequestTask<byte[]> task = new HttpRequestTask<byte[]>(request,
                handler);
        //run request task
        ExecutorWrapper executorWrapper = new ExecutorWrapper(executor);
        executorWrapper.execute(task);

        // Returned after submission, so the task may already be running.
        return new RequestEntity(task);
    }

    /**
     * cancel the unexecuted request by context
     *
     * @param context
     */
    public static void cancelTask(Context context) {
        ExecutorWrapper.cancelTask(context);
    }

    /**
     * cancel the unexecuted request by tag
     *
     * @param tag
     */
    public static void cancelTask(String tag) {
        ExecutorWrapper.cancelTask(tag);
    }

    /**
     * send http request and return http response
     *
     * @param request
     * @return HttpResponse
     */
    public static HttpResponse sendRequest(IRequest request) {
        HttpResponse response = null;
        try {
            // Any failure is logged and turned into a null return.
            response = createdDefaultHttpRequestor().doRequest(request);
        } catch (Exception e) {
            logger.d("Error occurred when calling doRequest() in HttpExecManager");
        }

        return response;
    }

    /**
     * send http request in current thread, using DefaultResponseHandler if handler is null
     *
     * @param request
     */
    public static void doRequest(IRequest request,
                                 IResponseHandler handler) {
        if (handler == null) {
            handler = new DefaultResponseHandler();
        }
        HttpRequestTask<byte[]> task = new HttpRequestTask<byte[]>(request, handler);
        // Runs synchronously on the calling thread.
        task.performRequest();
    }

    /**
     * send http request and return string reponse
     *
     * @param request
     * @return string reponse
     */
    public static String doRequest(IRequest request) {
        HttpResponse response = null;

        // Used both as the read chunk size and as the initial capacity when the length is unknown.
        int BUFFER_SIZE = 4096;

        String result = null;
        try {
            response = sendRequest(request);
            // The status code is not checked, so an error response body is returned as text too.
            if (response != null && response.getEntity() != null) {
                HttpEntity entity = response.getEntity();

                InputStream instream = entity.getContent();
                if (instream != null) {
                    // A length above Integer.MAX_VALUE is only logged, and the method returns
                    // null.
                    if (entity.getContentLength() > Integer.MAX_VALUE) {
                        logger.d("HTTP entity too large to be buffered in memory");
                    } else {
                        int i = (int) entity.getContentLength();
                        // getContentLength returns a negative value, typically -1, when the length
                        // is unknown. The buffer then starts at 4096 bytes and grows as needed.
                        if (i < 0) {
                            i = BUFFER_SIZE;
                        }
                        ByteArrayBuffer buffer = new ByteArrayBuffer(i);
                        try {
                            int l;
                            byte[] tmp = new byte[BUFFER_SIZE];
                            while ((l = instream.read(tmp)) != -1) {
                                buffer.append(tmp, 0, l);
                            }
                        } finally {
                            // The stream is closed even if reading fails.
                            instream.close();
                        }
                        // Always decoded as UTF-8, whatever charset the response declares.
                        result = new String(buffer.toByteArray(), "UTF-8");
                    }
                }
            }
        }catch(Exception e) {
            logger.d("Error occurred when calling doRequest() in HttpExecManager",e);
        }

        return result;
    }

    private static Executor getExecutor(int taskType) {
        Executor executor;
        switch (taskType) {
            case TASK_TYPE_CORE:
                executor = ThreadExecutors.CORE_REQUEST_THREAD_POOL;
                break;
            case TASK_TYPE_NORMAL:
                executor = ThreadExecutors.NORMAL_REQUEST_THREAD_POOL;
                break;
            default:
                executor = ThreadExecutors.CORE_REQUEST_THREAD_POOL;
                break;
        }
        return executor;
    }

    //Chooses IHttpRequestor to use
    static IHttpRequestor createdDefaultHttpRequestor() {
        IHttpRequestor httpRequest;
        // API 9 and above use HttpURLConnection. Older versions use HttpClient.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            httpRequest = new HttpUrlRequestor();
        } else {
            httpRequest = new HttpClientRequestor();
        }
        return httpRequest;
    }

}
