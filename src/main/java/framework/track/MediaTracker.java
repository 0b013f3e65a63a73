package framework.track;

import com.jalnelix.android.lib.media.util.TrackingUtil;

/**
 * Session of the media picker's statistics.
 */
public final class MediaTracker {

    private MediaTracker() {
    }

    /**
     * Starts a new media session: resets the session timer and the common event parameters (see
     * {@link TrackingUtil#startSession}).
     */
    public static void startSession() {
        TrackingUtil.startSession();
    }
}
