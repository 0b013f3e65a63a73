/*
 * Entry points for sending requests. execute queues a task on the core or normal thread pool and
 * returns a handle, while doRequest with a handler runs the same kind of task on the calling
 * thread. sendRequest, doRequest and request send directly through a requestor chosen by platform
 * level and return the raw response or the body as a UTF-8 string. cancelTask forwards to
 * ExecutorWrapper by context or by tag.
 */
package com.fenvolin.net;

import android.content.Context;
import android.os.Build;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.net.handler.DefaultResponseHandler;
import com.fenvolin.net.handler.EncrptResponseHandler;
import com.fenvolin.net.handler.IResponseHandler;
import com.fenvolin.net.request.IRequest;

import java.io.InputStream;
import java.util.concurrent.Executor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.ByteArrayBuffer;

public final class HttpExecManager {
	
	public static final int TASK_TYPE_CORE = 0;
	public static final int TASK_TYPE_NORMAL = 1;
	
	private static Logger logger = KDUtil.getDefaultLogger();
	
	public static RequestEntity execute(IRequest req, IResponseHandler handler){
		return execute(req,handler,TASK_TYPE_CORE);
	}
	
	public static RequestEntity execute(IRequest req, IResponseHandler handler,int taskType){
		Executor exector = getExecutor(taskType);

        return executeOnExecutor(req, handler, exector);
	}

    /**
     * A null request throws at once, and a null handler is replaced by DefaultResponseHandler. The
     * task is handed to an ExecutorWrapper around the given executor, and the returned
     * RequestEntity wraps that task.
     */
    public static RequestEntity executeOnExecutor(IRequest req, IResponseHandler handler, Executor executor) {
        if(req == null){
            throw new RuntimeException("reuqest is null");
        }

        if(handler == null){
            handler = new DefaultResponseHandler();
        }

        HttpRequestTask task = new HttpRequestTask(req,handler);
        new ExecutorWrapper(executor).execute(task);

        return new RequestEntity(task);
    }
	
	public static void cancelTask(Context context){
		ExecutorWrapper.cancelTask(context);
	}
	
	public static void cancelTask(String requestTag){
		ExecutorWrapper.cancelTask(requestTag);
	}
	
	/**
	 * Swallows every failure and returns null, so callers cannot tell a send error from a missing
	 * response.
	 */
	public static HttpResponse sendRequest(IRequest request){
	    HttpResponse response =  null;
	    try{
	        response = createdDefaultHttpRequestor().doRequest(request);
	    }catch(Exception e){
	        logger.e("Error occurred when calling doRequest() in HttpExecManager");
	    }
	    return response;
	}
	
	/**
	 * Runs performRequest directly on the calling thread instead of queuing it.
	 */
	public static void doRequest(IRequest request,IResponseHandler handler){
        if(handler == null){
            handler = new DefaultResponseHandler();
        }

        HttpRequestTask task = new HttpRequestTask(request,handler);
        task.performRequest();
	}
	
	/**
	 * Returns null when sending fails, when there is no body, or when the declared length is above
	 * Integer.MAX_VALUE; read errors are logged and also give null.
	 */
	public static String doRequest(IRequest request){

	    String content = null;

	    try{
	        HttpResponse httpResponse = sendRequest(request);

	        if(httpResponse != null && httpResponse.getEntity() != null ){

	            HttpEntity httpEntity = httpResponse.getEntity();
	            InputStream inputStream = httpEntity.getContent();
	            if(inputStream != null){

	                if (httpEntity.getContentLength() > Integer.MAX_VALUE) {
	                    logger.e("HTTP entity too large to be buffered in memory");
	                    return content;
	                }

	                // An unknown length of -1 becomes a starting capacity of 4096; the buffer
	                // grows as needed, so the declared size only sets its first capacity.
	                int i = (int)(httpEntity.getContentLength());

	                if (i < 0) {
	                    i = 4096;
	                }
	                ByteArrayBuffer buffer = new ByteArrayBuffer(i);
	                try {
	                    byte[] tmp = new byte[4096];
	                    int l;
	                    // The body is read in chunks of 4096 bytes, and the stream is closed even
	                    // if a read fails.
	                    while((l = inputStream.read(tmp)) != -1) {
	                        buffer.append(tmp, 0, l);
	                    }
	                } finally {
	                    inputStream.close();
	                }

	                content = new String(buffer.toByteArray(),"UTF-8");
	            }
	        }
	    }catch(Exception e){
	        logger.e("Error occurred when calling doRequest() in HttpExecManager",e);
	    }

	    return content;
	}
	
	/**
	 * Unlike doRequest, send errors reach the caller, and the body goes through
	 * EncrptResponseHandler.parseResponse with the declared length before it is decoded as UTF-8.
	 */
	public static String request(IRequest request) throws Exception{
	    String content = null;

	    HttpResponse httpResponse = createdDefaultHttpRequestor().doRequest(request);

        if(httpResponse != null && httpResponse.getEntity() != null ){

            HttpEntity httpEntity = httpResponse.getEntity();
            InputStream inputStream = httpEntity.getContent();
            if(inputStream != null){

                if (httpEntity.getContentLength() > Integer.MAX_VALUE) {
                    logger.e("HTTP entity too large to be buffered in memory");
                    return content;
                }
                
                try {
                    EncrptResponseHandler handler = new EncrptResponseHandler();
                    byte[] results = handler.parseResponse(request, httpResponse.getAllHeaders(), inputStream, (int)httpEntity.getContentLength(), null);

                    content = new String(results,"UTF-8");
                } finally {
                    inputStream.close();
                }
            }
        }

	    return content;
	}

    /**
     * Unknown task types fall back to the core pool.
     */
    private static Executor getExecutor(int taskType){
        Executor exector = null;
        switch (taskType) {
            case TASK_TYPE_CORE:
                exector = ThreadExecutors.CORE_REQUEST_THREAD_POOL;
                break;
            case TASK_TYPE_NORMAL:
                exector = ThreadExecutors.NORMAL_REQUEST_THREAD_POOL;
                break;
            default:
                exector = ThreadExecutors.CORE_REQUEST_THREAD_POOL;
                break;
        }
        return exector;
    }

    /**
     * API level 9 (Gingerbread) and above get HttpOKHttpRequester, and older levels get
     * HttpClientRequestor. A new requestor is made on each call, so requests share no requestor
     * state.
     */
    static IHttpRequestor createdDefaultHttpRequestor() {
        IHttpRequestor requestor = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            requestor = new HttpOKHttpRequester();
        } else {
            requestor = new HttpClientRequestor();
        }

        return requestor;
    }
}
