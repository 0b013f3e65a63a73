package com.jalnelix.android.lib.video.tx.cover;

/**
 * The cover picked for the video being edited: its time in the video (ms), and whether the cover
 * must be made again because the cover or the edit changed since the last cover file.
 */
public class CoverManager {

    private static CoverManager instance;
    private long coverTime;
    private boolean coverChanged;

    public static synchronized CoverManager getInstance() {
        if (instance == null) {
            instance = new CoverManager();
        }
        return instance;
    }

    public void setCoverTime(long coverTime) {
        this.coverTime = coverTime;
        coverChanged = true;
    }

    public long getCoverPosition() {
        return coverTime;
    }

    public boolean isCoverChanged() {
        return coverChanged;
    }

    public void setCoverChanged(boolean coverChanged) {
        this.coverChanged = coverChanged;
    }

    /** The edit changed (for example its subtitles), so the cover frame is taken again. */
    public void refreshData() {
        coverChanged = true;
    }

    public void clear() {
        coverTime = 0;
        coverChanged = false;
    }
}
