/*
 * Groups one or more DbRequests under a tag and times them as a batch. start records the clock,
 * and finish computes the elapsed milliseconds, logs them with the tag and calls reportSlowSql
 * when they exceed 500. The report loop then looks at each request's own duration, measured by
 * DbRequest.start and finish, and builds a parameter map for table queries over the threshold.
 * start must precede finish, or the measured duration runs from the epoch.
 */
package melrelor.dispatch;

import android.os.Looper;

import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.ImLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.chatdb.DbCleaner;
import melrelor.request.DbParams;
import melrelor.request.TableQueryRequest;

public class SlowSqlTask {
    /**
     * One threshold serves both the whole task in finish and each individual request in
     * reportSlowSql.
     */
    private static final int SLOW_THRESHOLD_MS = 500;

    private long startTime;
    private long durationMs;
    private String tag;
    private List<DbRequest> requests;

    public SlowSqlTask(List<DbRequest> requests, String tag) {
        this.requests = requests;
        this.tag = tag;
    }

    /**
     * Convenience for a single request, wrapped in a new one-element list.
     */
    public SlowSqlTask(DbRequest request, String tag) {
        List<DbRequest> list = new ArrayList<>();
        list.add(request);
        this.requests = list;
        this.tag = tag;
    }

    public List<DbRequest> getRequests() {
        return requests;
    }

    public String getTag() {
        return this.tag;
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Always logs the elapsed time; reporting is attempted only when it is strictly over 500 ms,
     * so exactly 500 does not count.
     */
    public void finish() {
        durationMs = System.currentTimeMillis() - startTime;
        ImLog.logDB("[monitor]-" + tag + " exec " + durationMs + " end");
        if (durationMs > SLOW_THRESHOLD_MS) {
            reportSlowSql();
        }
    }

    private void reportSlowSql() {
        if (tag != null && tag.startsWith("")) {
            return;
        }

        try {
            if (requests != null && requests.size() > 0) {
                for (DbRequest req : requests) {
                    // Each request is judged by its own duration, so a slow batch of fast requests
                    // reports nothing from this loop.
                    if (req != null && req.getDurationMs() > SLOW_THRESHOLD_MS) {
                        DbParams operation = req.getOperation();
                        // Only type-4 operations that are TableQueryRequest qualify, because the
                        // report reads the query's sql field after the cast.
                        if (operation != null && operation.type == 4 && operation instanceof TableQueryRequest) {
                            TableQueryRequest query = (TableQueryRequest) operation;
                            // Compares the loopers to record whether the slow query ran on the
                            // Android main thread.
                            boolean isMainThread = Looper.getMainLooper() == Looper.myLooper();

                            Map<String, String> params = new HashMap<>();
                            params.put("sqlType", operation.getOperation());
                            params.put("tableName", query.table);
                            params.put("where", query.where);
                            params.put("execSql", query.sql);
                            params.put("time", req.getDurationMs() + "");
                            params.put("mainThread", isMainThread ? "1" : "0");
                            params.put("threadName", Thread.currentThread().getName());

                            // A null result or a result with success false both report as "fail".
                            if (req.result != null && req.result.success) {
                                params.put("result", "success");
                            } else {
                                params.put("result", "fail");
                            }

                            IMReportManager.getInstance().sendIMInnerReport(
                                    "wd_im_inner_moniter_slow_sql",
                                    "slow.sql",
                                    params
                            );

                            // Passes the slow request's duration on to DbCleaner as well.
                            DbCleaner.getInstance().onSlowSql(req.getDurationMs());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while building or sending the report is printed and swallowed, so finish
            // never throws from here.
            e.printStackTrace();
        }
    }
}
