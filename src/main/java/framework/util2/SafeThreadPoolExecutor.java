/*
 * A ThreadPoolExecutor that limits core and maximum pool size to 4, lets core threads time out,
 * and logs a failed execute instead of throwing to the caller.
 */
package framework.util2;

import com.jalnelix.android.lib.instrument.thread.NamedThreadFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class SafeThreadPoolExecutor extends ThreadPoolExecutor {
    SafeThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        // Example: 1 core and 17 maximum become 1 and 4. A zero keep-alive becomes one minute
        // because allowCoreThreadTimeOut(true) rejects a non-positive keep-alive.
        super(corePoolSize > 4 ? 4 : corePoolSize,
                maximumPoolSize > 4 ? 4 : maximumPoolSize,
                keepAliveTime == 0 ? 1 : keepAliveTime,
                keepAliveTime == 0 ? TimeUnit.MINUTES : unit,
                workQueue,
                new NamedThreadFactory(threadFactory, "\u200bcom.jalnelix.android.lib.media.mediakit.util.ThreadUtils$2"));
        try {
            super.allowCoreThreadTimeOut(true);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void execute(Runnable command) {
        try {
            // Under the default abort policy, a full queue and a full pool throw
            // RejectedExecutionException; it is logged and the task is dropped.
            super.execute(command);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
