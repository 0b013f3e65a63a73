/*
 * Factory for the messager's executor and main-thread Handler; the class itself is never
 * instantiated.
 */
package melrelor.thread;

import android.os.Handler;
import android.os.Looper;

import com.jalnelix.android.lib.instrument.thread.ShadowThreadPoolExecutor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {
    /**
     * Read once at class load and used as both the core and the maximum pool size.
     */
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();

    private ThreadPools() {
        throw new IllegalStateException("Stub!");
    }

    /**
     * 创建线程执行池
     */
    public static ThreadPoolExecutor createExecutor() {
        // Core equals maximum and the queue is unbounded, so the pool holds one thread per
        // processor and queues extra tasks without rejecting them; 8 processors, for example, give
        // 8 workers.
        return ShadowThreadPoolExecutor.newOptimizedThreadPoolExecutor(cpuCount, cpuCount, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new MessagerThreadFactory(), "\u200bcom.jalnelix.android.messager.thread.MessagerExecutorFactory");
    }

    /**
     * 创建主线程 Handler
     */
    public static Handler createMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
