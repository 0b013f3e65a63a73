package com.jalnelix.android.lib.media.video.ui.edit.cutter.view;

/**
 * Types of the cutter: how TxVideoEditView tells its host about a changed cut range.
 */
public final class Edit {

    private Edit() {
    }

    /** What the host does after a cut change. */
    public enum CutChangeType {
        /** The range changed: play it again. */
        TYPE_CHANGE_TIME,
        /** The range stays: go on playing from the preview line. */
        TYPE_RESTART_PLAY
    }

    /**
     * Listener of the cut range. The hosts implement the four abstract methods; the edit view calls
     * them through the names of its own events, which hand on to them.
     */
    public interface CutChangeListener {
        /** Shows the frame at the given time. */
        void onChangeProgressTimeMs(long progressTimeMs);

        /** The user started touching the strip or the slider; the host stops playing. */
        void bOpenNow(boolean open);

        void onCutChanged(long newStartTimeMs, long newEndTimeMs, CutChangeType type, long progressTime);

        /** Shows the selected duration while a thumb is dragged. */
        void jumpToStatTime(long timeMs);

        default void onSeek(long timeMs) {
            onChangeProgressTimeMs(timeMs);
        }

        default void onTouchStarted(boolean thumb) {
            bOpenNow(thumb);
        }

        default void onSelectedDurationChanged(long durationMs) {
            jumpToStatTime(durationMs);
        }
    }
}
