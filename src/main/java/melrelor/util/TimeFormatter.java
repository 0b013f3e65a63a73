package melrelor.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times of the video cutter and the live room lists.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * Milliseconds as seconds with one decimal: 15300 gives "15.3".
     */
    public static String formatDuration(long millis) {
        return String.format(Locale.US, "%.1f", Math.max(0L, millis) / 1000f);
    }

    /**
     * Milliseconds as mm:ss.
     */
    public static String formatTime(long millis) {
        long seconds = Math.max(0L, millis) / 1000L;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A point in time (epoch milliseconds) as MM-dd HH:mm; empty when none is set.
     */
    public static String format(long timeMillis) {
        if (timeMillis <= 0) {
            return "";
        }
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(timeMillis));
    }
}
