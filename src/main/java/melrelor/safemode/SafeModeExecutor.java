/*
 * Runs safe-mode work on one shared executor, created once at class load from VExecutorManager's
 * newThread.
 */
package melrelor.safemode;

import com.jalnelix.android.lib.executor.VExecutorManager;

import java.util.concurrent.ExecutorService;

public class SafeModeExecutor {
    private static ExecutorService executor = VExecutorManager.INSTANCE.newThread();

    public static void execute(Runnable command) {
        executor.execute(command);
    }
}
