package framework.upload;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs uploads one after another on a single worker thread.
 */
public class UploadExecutor {
    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private final ThreadPoolExecutor executor;

    public UploadExecutor() {
        executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, queue, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "serial-upload");
                thread.setDaemon(true);
                return thread;
            }
        });
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Queues the task; after shutdown it is dropped.
     */
    public void execute(Runnable task) {
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(task);
    }

    /**
     * Drops the tasks that have not started; the running one finishes.
     */
    public void cancelAll() {
        queue.clear();
    }

    public void shutdown() {
        queue.clear();
        executor.shutdown();
    }
}
