package com.jalnelix.android.lib.video.tx.edit.bubble.utils;

import android.view.View;

/**
 * Lays the effect page out for an edit mode: while subtitles are typed (mode 6) the top bar gives
 * its room to the panel; the default layout puts it back and closes the panel area.
 */
public class BubbleLayerHelper {

    private final View topBarLayout;
    private final View videoContentView;
    private final View editerContainer;

    public BubbleLayerHelper(View topBarLayout, View videoContentView, View editerContainer) {
        this.topBarLayout = topBarLayout;
        this.videoContentView = videoContentView;
        this.editerContainer = editerContainer;
    }

    public void applyLayout(int editMode) {
        topBarLayout.setVisibility(editMode == 6 ? View.GONE : View.VISIBLE);
        videoContentView.setVisibility(View.VISIBLE);
    }

    /** Back to the default layout after the given mode. */
    public void restoreLayout(int lastMode) {
        topBarLayout.setVisibility(View.VISIBLE);
        videoContentView.setVisibility(View.VISIBLE);
        editerContainer.setVisibility(View.GONE);
    }
}
