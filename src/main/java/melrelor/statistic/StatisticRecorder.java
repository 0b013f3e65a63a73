package melrelor.statistic;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Collects the events of one cashier session (category, action and message or exception) and
 * turns them into one record line for upload.
 */
public class StatisticRecorder {

    private final String packageName;
    private final List<String> entries = new ArrayList<>();

    public StatisticRecorder(Context context) {
        packageName = context != null ? context.getPackageName() : "";
    }

    public synchronized void logMessage(String category, String action, String message) {
        entries.add(entry(category, action, message));
    }

    public synchronized void logWithThrowable(String category, String action, Throwable throwable) {
        entries.add(entry(category, action, throwable == null ? "" : Log.getStackTraceString(throwable)));
    }

    public synchronized void logWithCause(String category, String action, Throwable throwable, String content) {
        String cause = throwable == null ? "" : Log.getStackTraceString(throwable);
        entries.add(entry(category, action, content + " " + cause));
    }

    private static String entry(String category, String action, String message) {
        return "(" + clean(category) + "," + clean(action) + "," + clean(message) + ")";
    }

    private static String clean(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("(", "[").replace(")", "]").replace(",", " ").replace("\n", " ");
    }

    /**
     * The record: time, app, device, order, then the entries in the order they were logged.
     */
    public synchronized String buildRecord(String orderInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append('[').append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())).append(']');
        sb.append('[').append(packageName).append(']');
        sb.append('[').append(Build.MODEL).append(',').append(Build.VERSION.RELEASE).append(']');
        sb.append('[').append(clean(orderInfo)).append(']');
        for (String e : entries) {
            sb.append(e);
        }
        return sb.toString();
    }
}
