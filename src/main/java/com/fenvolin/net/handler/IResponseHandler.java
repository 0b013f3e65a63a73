/*
 * Base callback contract for one request: the subclass parses the response stream into a T in
 * parseResponse, then receives the outcome in onSuccess or onFailure, with optional start, finish,
 * retry, cancel and progress hooks.
 */
package com.fenvolin.net.handler;

import com.fenvolin.net.KDUtil;
import com.fenvolin.net.RequestEntity;
import com.fenvolin.lib.analysis.net.excepiton.RequestError;
import com.fenvolin.net.request.IRequest;
import com.qualator.framework.annotation.Export;

import java.io.InputStream;
import java.io.Serializable;

import org.apache.http.Header;

/**
 * 请求回调接口类
 * <p>
 * 所有请求回调类必须继承IResponseHandler<br/>
 * 本类只负责将请求数据进行解析形成相应对象
 */
@Export
public abstract class IResponseHandler<T> implements Serializable {
	
	private IRedirectHandler mRedirectHandler = new DefaultRedirectHandler();
	
	public void onStart(){}
	
	public void onFinish(){}
	
	public abstract void onSuccess(IRequest request,int httpStatusCode,Header[] headers,T responseBody);
	
	public abstract void onFailure(IRequest request,int httpStatusCode,Header[] headers,T responseBody,Throwable error);
	
	public abstract void onCancel();

    public void onRetry(RequestError error){}

    public abstract T parseResponse(IRequest request,Header[] headers,InputStream is,int contentLen,RequestEntity entity) throws Exception;

	/**
	 * Both onProgress calls are posted through KDUtil.runInUIThread; the percentage uses long
	 * arithmetic, so 512 of 2048 bytes gives 25, and a total of 0 or less reports 100.
	 */
	public void publishProgress(final long currentBytes, final long totalBytes) {
		KDUtil.runInUIThread(new Runnable() {
			@Override
			public void run() {
				onProgress((int)(totalBytes <= 0 ? 100 : currentBytes * 100 / totalBytes));
				onProgress(currentBytes, totalBytes);
			}
		});
	}
    
    protected void onProgress(final int progress) {
    }
    
    protected void onProgress(final long currentBytes, final long totalBytes){
        
    }
    
    public IRedirectHandler getRedirectHandler(){
        return mRedirectHandler;
    }
	
}
