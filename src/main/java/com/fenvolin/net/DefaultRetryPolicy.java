/*
 * Decides whether a failed request may be tried again: only timeouts are retried, each retry
 * doubles the timeout, and a retry is refused once the count passes the maximum or no network is
 * up. A refusal is signalled by rethrowing the error.
 */
package com.fenvolin.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvolin.lib.analysis.net.excepiton.RequestError;
import com.fenvolin.lib.analysis.net.excepiton.TimeoutError;
import com.fenvolin.net.request.IRequest;

public class DefaultRetryPolicy implements IRetryPolicy {

	public static final int DEFAULT_TIMEOUT_MS = 15000;
	public static final int DEFAULT_MAX_RETRIES = 0;

	private int mCurrentTimeoutMs;
	private int mCurrentRetryCount;
	private final int mMaxNumRetries;

	public DefaultRetryPolicy() {
		this(DEFAULT_TIMEOUT_MS,DEFAULT_MAX_RETRIES);
	}
	
	public DefaultRetryPolicy(int initialTimeoutMs){
		this(initialTimeoutMs,DEFAULT_MAX_RETRIES);
	}

	public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries) {
		this.mCurrentTimeoutMs = initialTimeoutMs;
		this.mMaxNumRetries = maxNumRetries;
	}

	public int getCurrentTimeoutMS() {
		return mCurrentTimeoutMs;
	}

	private int getCurrentRetryCount() {
		return mCurrentRetryCount;
	}

	/**
	 * With the defaults, the first timeout raises the count to 1, which is more than 0, so the
	 * error is rethrown. With 15000 ms and 2 retries, the timeouts become 30000 and then 60000 ms,
	 * and the third timeout is rethrown. The timeout is doubled even on the attempt that fails.
	 */
	@Override
	public void retry(IRequest request, RequestError error) throws RequestError {
		if(!(error instanceof TimeoutError)){
			throw error;
		}
		
		mCurrentRetryCount++;
		mCurrentTimeoutMs *= 2;

		if (getCurrentRetryCount() > mMaxNumRetries) {
			throw error;
		}
		
		if(!isNetworkAvailable()){
			throw error;
		}
	}

	@Override
	public void onRetrySuccess(IRequest request) {
	}
	
	private static boolean isNetworkAvailable(){
		boolean result = true;		
		Context context = NetAppUtil.getAppContext();
		if(context != null){
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if(info == null){
				result = false;
			}
			else{
				if(!info.isAvailable() && !info.isConnected()){
					result = false;
				}
			}
		}
		
		return result;
	}

}
