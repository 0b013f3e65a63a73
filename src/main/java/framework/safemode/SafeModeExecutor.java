/*
 * Sends every submitted Runnable to one shared ExecutorService, created once from VExecutorManager
 * when the class loads.
 */
package framework.safemode;

import com.jalnelix.android.lib.executor.VExecutorManager;

import java.util.concurrent.ExecutorService;

public class SafeModeExecutor {

    private static ExecutorService executor = VExecutorManager.INSTANCE.newThread();

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
