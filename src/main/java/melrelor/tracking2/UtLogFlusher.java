/*
 * Moves stored log entries back into the in-memory LogQueue on the UT async executor, so the
 * caller returns at once. The entries are fetched from LogRouter, and null entries are skipped.
 */
package melrelor.tracking2;

import com.jalnelix.android.lib.ut.bean.LogEntry;
import com.jalnelix.android.lib.ut.core.LogQueue;
import com.jalnelix.android.lib.ut.core.UTThreadPools;

import java.util.List;

import melrelor.logstore.LogRouter;

public class UtLogFlusher {
    public static void flushLogs() {
        UTThreadPools.getAsyncExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Passes 300 to LogRouter.fetch. A null or empty result leaves the queue
                // unchanged.
                List<LogEntry> fetch = LogRouter.getInstance().fetch(300);
                if (fetch != null && !fetch.isEmpty()) {
                    for (LogEntry logEntry : fetch) {
                        if (logEntry != null) {
                            LogQueue.getInstance().enqueue(logEntry);
                        }
                    }
                }
            }
        });
    }
}
