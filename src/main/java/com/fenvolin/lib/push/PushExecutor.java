package com.fenvolin.lib.push;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The push library's background thread: messages and token reports are handled one at a time, in
 * arrival order.
 */
class PushExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "kdpush");
            thread.setDaemon(true);
            return thread;
        }
    });

    static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
