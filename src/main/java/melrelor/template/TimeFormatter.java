/*
 * Formats pos, boxed as milliseconds since the epoch, with a SimpleDateFormat.
 */
package melrelor.template;

import java.text.SimpleDateFormat;

public class TimeFormatter {
    public static String formatTime(int pos) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("");
        return simpleDateFormat.format(pos);
    }
}
