package com.jalnelix.sdkmanager.api;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work the SDKs want done whenever the app goes to the background (flushing caches, syncing
 * state). Tasks run one after another on a background thread; one failing does not stop the
 * others.
 */
public final class SDKTaskManager {

    private static final SDKTaskManager INSTANCE = new SDKTaskManager();

    private final List<Runnable> backgroundTasks = new ArrayList<Runnable>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "sdk-background");
        t.setDaemon(true);
        return t;
    });

    private SDKTaskManager() {
    }

    public static SDKTaskManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addBackgroundTask(Runnable task) {
        if (task != null && !backgroundTasks.contains(task)) {
            backgroundTasks.add(task);
        }
    }

    public synchronized void removeBackgroundTask(Runnable task) {
        backgroundTasks.remove(task);
    }

    /** Call when the app has gone to the background. */
    public void onAppBackground() {
        final List<Runnable> tasks;
        synchronized (this) {
            tasks = new ArrayList<Runnable>(backgroundTasks);
        }
        if (tasks.isEmpty()) {
            return;
        }
        executor.execute(() -> {
            for (Runnable task : tasks) {
                try {
                    task.run();
                } catch (Throwable e) {
                    SDKManager.getInstance().getLogger().info("background task failed: " + e);
                }
            }
        });
    }
}
