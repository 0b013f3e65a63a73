package framework.util;

import melrelor.mediapick.MediaFileUtils;

/**
 * Video length in seconds as mm:ss, or hh:mm:ss from an hour on.
 */
public final class DurationFormatter {

    private DurationFormatter() {
    }

    public static String format(long seconds) {
        return MediaFileUtils.formatDuration(seconds);
    }
}
