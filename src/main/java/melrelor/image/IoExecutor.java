/*
 * Shared background executor for submitted tasks. It is a bounded-queue pool whose threads are
 * named IoThread #1, #2 and so on, and execute hands tasks to it.
 */
package melrelor.image;

import com.jalnelix.android.lib.instrument.thread.ShadowThread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class IoExecutor {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Always 1, since availableProcessors returns at least 1.
     */
    private static final int CORE_POOL_SIZE = Math.min(CPU_COUNT, 1);
    /**
     * On 8 processors this is 17, but SafeThreadPoolExecutor caps it at 4.
     */
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    /**
     * Idle threads, including the core one, end after 30 seconds because core timeout is enabled.
     */
    private static final int KEEP_ALIVE_SECONDS = 30;
    /**
     * Threads beyond the core start only once these 128 slots fill. Tasks past that are rejected,
     * which SafeThreadPoolExecutor logs instead of throwing.
     */
    private static final BlockingQueue<Runnable> TASK_QUEUE = new LinkedBlockingQueue<>(128);
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable runnable) {
            return ShadowThread.newThread(runnable, "IoThread #" + threadCount.getAndIncrement(),
                    "\u200bcom.jalnelix.android.lib.media.mediakit.util.ThreadUtils$1");
        }
    };

    public static final Executor IO_EXECUTOR = new SafeThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
                    KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, TASK_QUEUE,
                    THREAD_FACTORY);

    static {
        ((ThreadPoolExecutor) IO_EXECUTOR).allowCoreThreadTimeOut(true);
    }

    public static void execute(Runnable runnable) {
        IO_EXECUTOR.execute(runnable);
    }
}
