package com.jalnelix.android.lib.video.tx.edit;

import androidx.fragment.app.Fragment;

/**
 * A tool panel of the effect page (filter, paster, bubble). The page tells the shown panel where
 * the preview is and when playback starts, pauses or stops; a panel overrides what it needs.
 */
public abstract class BaseEffectFragment extends Fragment {

    /** The kind of effect the panel edits, used in tracking. */
    public String getEffectType() {
        return getClass().getSimpleName();
    }

    public void previewAtTime(long timeMs) {
    }

    public void onPlayStart() {
    }

    public void onPlayPause() {
    }

    public void onPlayStop() {
    }

    /** Puts back the filter that was active when the panel opened (the page's cancel). */
    public void applyInitialFilter() {
    }

    /** Keeps the filter picked in the panel (the page's confirm). */
    public void applySelectedFilter() {
    }

    public boolean hasFilterChanged() {
        return false;
    }

    /** The preview is shown again after a panel change. */
    public void onPreviewReady() {
    }

    public void onPreviewDismissed() {
    }

    /** A sticker on the preview is being moved, scaled or turned. */
    public void onStickerEditStart() {
    }

    public void onStickerEditEnd() {
    }

    public void onStickerLayoutChanged() {
    }

    /** Where the preview is, in ms. */
    public void onPlaybackTimeChanged(long time) {
    }
}
