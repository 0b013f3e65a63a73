package com.fenvolin.payment.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvolin.payment.net.excepiton.RequestError;
import com.fenvolin.payment.net.excepiton.TimeoutError;

import melrelor.request.Request2;

/**
 * Retries only on TimeoutError, and only while a network is available. Each timeout doubles the
 * timeout used next.
 */
public class RetryOnTimeoutPolicy implements RetryHandler {

    /**
     * The default socket  timeout in milliseconds
     */
    public static final int DEFAULT_TIMEOUT_MS = 15 * 1000;

    /**
     * The default number of retries
     */
    public static final int DEFAULT_MAX_RETRIES = 0;

    /**
     * The current timeout in milliseconds.
     */
    private int timeoutMs;

    /**
     * The maximum number of retries.
     */
    private final int maxRetries;

    /**
     * The current retry count.
     */
    private int retryCount;

    /**
     * Returns the current timeout.
     */
    public int getTimeoutMs() {
        return timeoutMs;
    }

    /**
     * Returns the current retry count.
     */
    private int getRetryCount() {
        return retryCount;
    }

    /**
     * Constructs a new retry policy using the default timeouts.
     */
    public RetryOnTimeoutPolicy() {
        this(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES);
    }

    /**
     * Constructs a new retry policy.
     *
     * @param initialTimeoutMs  The initial timeout for the policy.
     */
    public RetryOnTimeoutPolicy(int initialTimeoutMs) {
        this(initialTimeoutMs, DEFAULT_MAX_RETRIES);
    }

    /**
     * Constructs a new retry policy.
     *
     * @param initialTimeoutMs  The initial timeout for the policy.
     * @param maxNumRetries     The maximum number of retries.
     */
    public RetryOnTimeoutPolicy(int initialTimeoutMs, int maxNumRetries) {
        this.timeoutMs = initialTimeoutMs;
        this.maxRetries = maxNumRetries;
    }

    @Override
    public void onRetrySuccess(Request2 request) {

    }

    @Override
    public void onRetryError(Request2 request,RequestError error) throws RequestError {
        if (!(error instanceof TimeoutError) ) {
            throw error;
        }
        // The count and timeout change before the limit check, so they grow even when the error is
        // rethrown. Example: 15000 becomes 30000 on the first timeout.
        retryCount++;
        timeoutMs *= 2;
        // Returning normally from this method is what allows another attempt.
        if (!(getRetryCount() <= maxRetries)) {
            throw error;
       }
       if (!RetryOnTimeoutPolicy.hasNetwork()) {
           throw error;
       }
    }

    /**
     * <p>是否有网络</p>
     */
    private static boolean hasNetwork(){
        Context context = NetContext.getContext();
        // Without a context a network is assumed, so the retry is not blocked.
        if (context == null) return true;
        ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        if (networkInfo == null){
            return false;
        }
        // An active network that is merely available, not yet connected, still counts.
        return networkInfo.isAvailable() || networkInfo.isConnected();
    }
}
