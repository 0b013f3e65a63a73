/*
 * Runs submitted tasks one at a time, in the order they were submitted, on a pool with one thread.
 * Each task is wrapped so that, when it ends, even by throwing, the next pending task is handed to
 * the pool. The tasks deque holds work that is waiting, and active is the wrapper most recently
 * given to the pool. All of this state is guarded by the instance lock.
 */
package melrelor.upload2;

import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThreadPoolExecutor;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Simple singular Executor.
 */
public class SerialExecutor implements Executor {

    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    /**
     * Holds at most 128 runnables, but at most one wrapper is handed to the pool at a time, so the
     * pool queue stays small.
     */
    private final BlockingQueue<Runnable> queue = new LinkedBlockingDeque<>(128);
    private final ThreadFactory threadFactory = new ThreadFactory() {

        private final AtomicInteger threadNumber = new AtomicInteger(1);

        public Thread newThread(Runnable runnable) {
            return ShadowThread.newThread(runnable, "Serial thread #" + threadNumber.getAndIncrement(), "\u200bcom.jalnelix.android.lib.media.upload.SerialExecutor$1");
        }
    };

    private static final int CORE_POOL_SIZE = 1;
    private static final int MAX_POOL_SIZE = 1;
    private static final int KEEP_ALIVE_SECONDS = 10;
    private final ThreadPoolExecutor executor = ShadowThreadPoolExecutor.newOptimizedThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, queue, threadFactory, "\u200bcom.jalnelix.android.lib.media.upload.SerialExecutor");
    private Runnable active;

    /**
     * A new task waits in tasks when another is active. Otherwise it is handed to the pool at
     * once.
     */
    public synchronized void execute(final Runnable command) {
        tasks.offer(new Runnable() {
            public void run() {
                try {
                    command.run();
                } finally {
                    // Runs in finally so the chain keeps going after a task throws.
                    scheduleNext();
                }
            }
        });
        if (active == null) {
            scheduleNext();
        }
    }

    private synchronized void scheduleNext() {
        // When tasks is empty, active becomes null, so the next execute call starts the chain
        // again.
        if ((active = tasks.poll()) != null) {
            executor.execute(active);
        }
    }

    /**
     * Pending tasks are dropped. A wrapper that is still waiting in the pool queue is removed and
     * active is reset. A task that is already running keeps running, and its finally then finds
     * tasks empty.
     */
    public synchronized void clear() {
        tasks.clear();
        if (queue.remove(active)) {
            active = null;
        }
        queue.clear();
    }

    /**
     * Clears pending work first, so only a task that is already running or queued can still finish
     * before the pool stops.
     */
    public void shutdown() {
        clear();
        executor.shutdown();
    }
}
