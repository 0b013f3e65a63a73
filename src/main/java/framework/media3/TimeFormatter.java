/*
 * Formats a millisecond value with a SimpleDateFormat and builds a new formatter on every call.
 */
package framework.media3;

import java.text.SimpleDateFormat;

public class TimeFormatter {

    public static String formatDate(int timeMs) {
        SimpleDateFormat sdf = new SimpleDateFormat("");
        return sdf.format(timeMs);
    }

}
