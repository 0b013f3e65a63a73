/*
 * Holds one shared background executor, built on SafeThreadPoolExecutor, to which post hands
 * tasks.
 */
package framework.util2;

import com.jalnelix.android.lib.instrument.thread.ShadowThread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtils {

    private static final int KEEP_ALIVE_SECONDS = 30;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * availableProcessors is at least 1, so this is always 1.
     */
    private static final int CORE_POOL_SIZE = Math.min(CPU_COUNT, 1);
    /**
     * 8 processors give 17, which SafeThreadPoolExecutor lowers to 4.
     */
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    /**
     * Bounded at 128: threads beyond the core one start only when the queue is full, and a task
     * arriving with 128 queued and the pool at its maximum is rejected and logged.
     */
    private static final BlockingQueue<Runnable> POOL_QUEUE = new LinkedBlockingQueue<>(128);
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are named IoThread #1, #2 and so on in creation order.
            return ShadowThread.newThread(r, "IoThread #" + threadCounter.getAndIncrement(),
                    "\u200bcom.jalnelix.android.lib.media.mediakit.util.ThreadUtils$1");
        }
    };
    public static final Executor EXECUTOR = new SafeThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
            KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, POOL_QUEUE, THREAD_FACTORY);

    static {
        ((ThreadPoolExecutor) EXECUTOR).allowCoreThreadTimeOut(true);
    }

    public static void post(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
