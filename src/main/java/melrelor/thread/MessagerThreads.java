/*
 * Holds the process-wide async executor and main-thread Handler, both built once when the class is
 * first used, to which SubscriberInvoker sends ASYNC and MAIN work.
 */
package melrelor.thread;

import android.os.Handler;

import java.util.concurrent.ThreadPoolExecutor;

public class MessagerThreads {
    private static final ThreadPoolExecutor executor = ThreadPools.createExecutor();
    private static final Handler mainHandler = ThreadPools.createMainHandler();

    public static ThreadPoolExecutor getExecutor() {
        return executor;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }
}
