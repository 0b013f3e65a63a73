/*
 * Holds one process-wide StatisticRecorder. init creates it once, and the log methods forward to
 * it while it exists and drop calls otherwise. flush builds a record with the order info, starts
 * an upload thread running StatisticTask and discards the recorder, so a later init starts over.
 * saveRecord uses a separate short-lived recorder to upload a single message without touching the
 * shared one.
 */
package melrelor.statistic;

import android.content.Context;

import com.alipay.sdk.util.e;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;

public class StatisticLogger {

    public static final String RECORD_KEY = "alipay_cashier_statistic_record";

    private static StatisticRecorder recorder;

    public static void init(Context context) {
        // A second init does nothing while a recorder exists.
        if (recorder != null) return;
        recorder = new StatisticRecorder(context);
    }

    /**
     * 启动后台线程处理统计记录
     */
    public static void startUpload(Context context, String record) {
        // Each call starts a new thread, named through ShadowThread, and returns without waiting
        // for the upload.
        ShadowThread.setThreadName(ShadowThread.newThread(new StatisticTask(context, record), "\u200bcom.alipay.sdk.app.statistic.a"), "\u200bcom.alipay.sdk.app.statistic.a").start();
    }

    public synchronized static void flush(Context ctx, String orderInfo) {
        if (recorder == null) return;
        startUpload(ctx, recorder.buildRecord(orderInfo));
        // After flush, log calls are dropped until init runs again.
        recorder = null;
    }

    public static void logException(final String category, Throwable throwable) {
        // The field is read once into a local, so a concurrent flush that sets it to null cannot
        // cause a failure between the check and the call.
        StatisticRecorder current = recorder;
        if (current == null) {
            return;
        }
        // The throwable's simple class name becomes the action; a null throwable is ignored.
        if (throwable != null && throwable.getClass() != null) {
            current.logWithThrowable(category, throwable.getClass().getSimpleName(), throwable);
        }
    }

    public static void logWithCause(String category, String action, Throwable throwable, String content) {
        StatisticRecorder current = recorder;
        if (current == null) return;
        current.logWithCause(category, action, throwable, content);
    }

    public static void logWithThrowable(String category, String action, Throwable throwable) {
        StatisticRecorder current = recorder;
        if (current == null) return;
        current.logWithThrowable(category, action, throwable);
    }

    public static void logMessage(String category, String action, String message) {
        StatisticRecorder current = recorder;
        if (current == null) return;
        current.logMessage(category, action, message);
    }

    public static void saveRecord(Context context, String category, String action, String message) {
        if (context == null) return;
        // Any Throwable is caught and passed to e.a, so saving never throws to the caller.
        try {
            StatisticRecorder recorder = new StatisticRecorder(context);
            recorder.logMessage(category, action, message);
            startUpload(context, recorder.buildRecord(""));
        } catch (Throwable throwable) {
            e.a(throwable);
        }
    }

}
