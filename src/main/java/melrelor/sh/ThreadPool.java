package melrelor.sh;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A small pool for background work such as file downloads. Its threads are daemon threads and
 * die after a minute without work.
 */
public class ThreadPool {

    private static final int CORE_SIZE = 3;
    private static final long KEEP_ALIVE_SECONDS = 60L;

    private final ExecutorService mExecutor;

    public ThreadPool() {
        this(CORE_SIZE);
    }

    public ThreadPool(int size) {
        final int poolSize = Math.max(1, size);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(poolSize, poolSize,
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    private final AtomicInteger mCount = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "ThreadPool-" + mCount.getAndIncrement());
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        executor.allowCoreThreadTimeOut(true);
        mExecutor = executor;
    }

    /**
     * Queues the task. A null task is ignored.
     */
    public void execute(Runnable task) {
        if (task == null) {
            return;
        }
        mExecutor.execute(task);
    }

    public void shutdown() {
        mExecutor.shutdown();
    }
}
