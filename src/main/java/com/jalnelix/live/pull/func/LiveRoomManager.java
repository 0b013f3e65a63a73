package com.jalnelix.live.pull.func;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The live room's repeated work (refreshing the room's info every 30 seconds while it is open);
 * reset cancels all of it when the room is left or changed.
 */
public final class LiveRoomManager {

    private static final long PERIOD_SECONDS = 30;
    private static ScheduledExecutorService executor;

    private LiveRoomManager() {
    }

    public static synchronized void schedule(Runnable task) {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        executor.scheduleAtFixedRate(task, PERIOD_SECONDS, PERIOD_SECONDS, TimeUnit.SECONDS);
    }

    public static synchronized void reset() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
