package com.fenvolin.lib.analysis.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvolin.lib.analysis.net.excepiton.RequestError;
import com.fenvolin.lib.analysis.net.excepiton.TimeoutError;
import com.fenvolin.lib.analysis.net.request.IRequest;
import com.fenvolin.lib.statistics.AppContextHolder;

/**
 * Retries only timeouts, and doubles the timeout on every attempt. For example, 15000 ms becomes
 * 30000 and then 60000.
 */
public class DefaultRetryPolicy implements IRetryPolicy {
	/** The current timeout in milliseconds. */
	private int mCurrentTimeoutMs;

	/** The current retry count. */
	private int mCurrentRetryCount;

	/** The maximum number of attempts. */
	private final int mMaxNumRetries;

	/** The default socket timeout in milliseconds */
	public static final int DEFAULT_TIMEOUT_MS = 15000;

	/** The default number of retries */
	public static final int DEFAULT_MAX_RETRIES = 0;
	
	/**
	 * Constructs a new retry policy using the default timeouts.
	 */
	public DefaultRetryPolicy() {
		this(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES);
	}

	/**
	 * Constructs a new retry policy.
	 * 
	 * @param initialTimeoutMs
	 *            The initial timeout for the policy.
	 * @param maxNumRetries
	 *            The maximum number of retries.
	 */
	public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries) {
		mCurrentTimeoutMs = initialTimeoutMs;
		mMaxNumRetries = maxNumRetries;
	}

	public DefaultRetryPolicy(int initialTimeoutMs) {
		this(initialTimeoutMs, DEFAULT_MAX_RETRIES);
	}

	/**
	 * Returns the current timeout.
	 */
	public int getCurrentTimeoutMS() {
		return mCurrentTimeoutMs;
	}

	/**
	 * Returns the current retry count.
	 */
	private int getCurrentRetryCount() {
		return mCurrentRetryCount;
	}

	/**
	 * Prepares for the next retry by applying a backoff to the timeout
	 * 
	 * @param request
	 *            The original request being executed
	 * @throws RequestError
	 *             if there is no remaining retry attemps.
	 */
	@Override
	public void retry(IRequest request, RequestError e) throws RequestError {
		// Any other error is rethrown at once and does not count as a retry.
		if (!(e instanceof TimeoutError)) {
			throw e;
		}
		mCurrentRetryCount++;
		// Doubled even when the retry is refused.
		mCurrentTimeoutMs *= 2;
		// A retry is allowed while the count stays within mMaxNumRetries. With DEFAULT_MAX_RETRIES
		// of 0, the first timeout is already over the limit and is rethrown.
		if (getCurrentRetryCount() <= mMaxNumRetries && isNetworkAvailable()) {
			return;
		}
		throw e;
	}

	@Override
	public void onRetrySuccess(IRequest request) {

	}
	
	private static boolean isNetworkAvailable() {
		boolean result = true;
		Context ctx = AppContextHolder.getContext();
		// Without a context, connectivity is assumed so that retries are not blocked.
		if (ctx == null) {
			// can't get context from AppContextHolder so just return true;
			return true;
		}

		ConnectivityManager manager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo == null) {
			result = false;
		} else {
			// Either available or connected counts as usable.
			result = networkInfo.isAvailable() || networkInfo.isConnected();
		}

		return result;
	}
	
}
