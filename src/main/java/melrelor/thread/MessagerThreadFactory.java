/*
 * Builds the worker threads for the messager's async pool, each running its task at background
 * priority under a fixed name.
 */
package melrelor.thread;

import android.os.Process;

import com.jalnelix.android.lib.instrument.thread.ShadowThread;

import java.util.concurrent.ThreadFactory;

public class MessagerThreadFactory implements ThreadFactory {

    private static final String threadName = "WDMessagerAsyncWorkThread";

    @Override
    public Thread newThread(final Runnable r) {
        Thread t = ShadowThread.newThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failure to lower the priority is printed, and the task still runs.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                r.run();
            }
        }, threadName, "\u200bcom.jalnelix.android.messager.thread.MessagerThreadFactory");
        // Workers are forced to be non-daemon, whatever ShadowThread returned.
        if (t.isDaemon()) {
            t.setDaemon(false);
        }

        return t;
    }
}
