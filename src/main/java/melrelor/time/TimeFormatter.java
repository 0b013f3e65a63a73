package melrelor.time;

import melrelor.mediapick.MediaFileUtils;

/**
 * Length of a chosen video in seconds as mm:ss.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    public static String formatDuration(long seconds) {
        return MediaFileUtils.formatDuration(seconds);
    }
}
