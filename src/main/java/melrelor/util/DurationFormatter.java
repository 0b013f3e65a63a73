package melrelor.util;

import melrelor.mediapick.MediaFileUtils;

/**
 * A template's length in milliseconds as mm:ss.
 */
public final class DurationFormatter {

    private DurationFormatter() {
    }

    public static String format(long millis) {
        return MediaFileUtils.formatDuration(millis / 1000L);
    }
}
