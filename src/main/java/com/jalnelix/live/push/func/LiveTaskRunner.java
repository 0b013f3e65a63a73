package com.jalnelix.live.push.func;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The push screen's background work (starting and stopping the stream, which must not run on the
 * main thread), one task after another; shutdown drops what is left when the screen closes.
 */
public final class LiveTaskRunner {

    private static ExecutorService executor;

    private LiveTaskRunner() {
    }

    public static synchronized void execute(Runnable task) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(task);
    }

    public static synchronized void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
