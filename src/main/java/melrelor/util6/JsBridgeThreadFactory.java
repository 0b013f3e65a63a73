/*
 * Creates named, non-daemon threads for a pool, wrapping each task so the thread first sets its
 * own priority. Names combine a fixed prefix, the pool name and a per-factory counter, so pool
 * "SAVE-IMAGE" yields JSBRIDGE-THREAD-SAVE-IMAGE-1, then -2.
 */
package melrelor.util6;

import com.jalnelix.android.lib.instrument.thread.ShadowThread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class JsBridgeThreadFactory implements ThreadFactory {

    public static final String THREAD_NAME_PREFIX = "JSBRIDGE-THREAD";

    private final AtomicInteger threadCounter = new AtomicInteger(1);

    private String poolName;

    public JsBridgeThreadFactory(String poolName) {
        this.poolName = poolName;
    }

    @Override
    public Thread newThread(final Runnable runnable) {

        Runnable wrapperRunnable = new Runnable() {
            @Override
            public void run() {
                // priority 0 is THREAD_PRIORITY_DEFAULT
                try {
                    // Process.setThreadPriority(int) applies to the calling thread, so it has to
                    // run inside the new thread. A failure is printed, and the task still runs.
                    android.os.Process.setThreadPriority(0);
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                runnable.run();
            }
        };
        Thread thread = ShadowThread.newThread(wrapperRunnable, THREAD_NAME_PREFIX + "-" + poolName + "-" + threadCounter.getAndIncrement(), "\u200bcom.qualator.lib.wdjsbridge.util.JSBridgeThreadFactory");

        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }
        return thread;
    }
}
