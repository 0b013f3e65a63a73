package com.jalnelix.android.lib.client.core.async;

import com.jalnelix.android.lib.client.core.Response;

/**
 * Result of an asynchronous HttpClient call, delivered on the worker thread.
 */
public interface Callback {
    void onSuccess(Response response);

    void onFail(Throwable throwable);
}
