/*
 * Runs each submitted task on the main looper's thread by posting it to a Handler bound there.
 */
package com.jalnelix.android.lib.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadExecutor implements Executor {

    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
