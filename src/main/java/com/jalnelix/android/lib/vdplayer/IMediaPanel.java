package com.jalnelix.android.lib.vdplayer;

import android.net.Uri;
import android.view.View;

import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView;

/**
 * The layer a VDPlayerView shows over its video: controls, cover image and error state.
 */
public interface IMediaPanel {

    void setPlayerView(VDPlayerView playerView);

    VDPlayerView getPlayerView();

    /** The view that the player adds above the video. */
    View getControllerView();

    void setDefaultDuration(long duration);

    void setPlaceholderImage(Uri uri);

    Uri getPlaceholderImageUri();

    void showPlaceholderImage();

    void hidePlaceholderImage();

    void error(String what, Throwable cause);
}
