package com.jalnelix.android.lib.media.video.ui;

import com.jalnelix.android.lib.video.tx.app.VideoLifeCycleActivity;

/**
 * Base of the video pages: reports each page's appear and disappear through VideoLifeCycleActivity,
 * under the page's class name unless the page names itself.
 */
public abstract class BaseVideoActivity extends VideoLifeCycleActivity {

    @Override
    public String getPageName() {
        return getClass().getSimpleName();
    }
}
