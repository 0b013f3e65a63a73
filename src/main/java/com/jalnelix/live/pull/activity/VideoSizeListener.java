package com.jalnelix.live.pull.activity;

import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;

/**
 * A landscape stream fits inside the screen; a portrait one fills it.
 */
final class VideoSizeListener implements PLOnVideoSizeChangedListener {
    private final PullStreamActivity activity;

    VideoSizeListener(PullStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        activity.videoView.setDisplayAspectRatio(width > height
                ? PLVideoTextureView.ASPECT_RATIO_FIT_PARENT : PLVideoTextureView.ASPECT_RATIO_PAVED_PARENT);
    }
}
