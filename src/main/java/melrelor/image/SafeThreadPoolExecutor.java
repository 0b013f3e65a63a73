/*
 * ThreadPoolExecutor that caps its pool at four threads and lets idle core threads time out. It
 * logs instead of throwing when a task cannot be submitted.
 */
package melrelor.image;

import com.jalnelix.android.lib.instrument.thread.NamedThreadFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class SafeThreadPoolExecutor extends ThreadPoolExecutor {


    SafeThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
                           long keepAliveTime, TimeUnit unit,
                           BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        // Core and maximum sizes above 4 become 4, and a zero keep-alive becomes one minute;
        // thread names go through NamedThreadFactory.
        super(corePoolSize > 4 ? 4 : corePoolSize,
                maximumPoolSize > 4 ? 4 : maximumPoolSize,
                keepAliveTime == 0 ? 1 : keepAliveTime,
                keepAliveTime == 0 ? TimeUnit.MINUTES : unit,
                workQueue, new NamedThreadFactory(threadFactory,
                        "\u200bcom.jalnelix.android.lib.media.mediakit.util.ThreadUtils$2"));
        try {
            super.allowCoreThreadTimeOut(true);
        } catch (Throwable t) {
            // do nothing
        }
    }

    @Override
    public void execute(Runnable runnable) {
        // Rejections are logged and dropped, so the caller gets no sign that the task will not
        // run.
        try {
            super.execute(runnable);
        } catch (Exception e) {
            MediaLog.error(e);
        }
    }
}
