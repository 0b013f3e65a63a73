package com.jalnelix.android.lib.vdplayer;

import android.net.Uri;
import android.view.View;

import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView;

/**
 * The panel that lies over a {@link VDPlayerView}: its cover image and its controls.
 */
public interface IMediaPanel {

    void setDefaultDuration(long duration);

    void setPlaceholderImage(Uri uri);

    Uri getPlaceholderImageUri();

    void showPlaceholderImage();

    void hidePlaceholderImage();

    /**
     * The view that is laid over the video.
     */
    View getControllerView();

    VDPlayerView getPlayerView();

    void setPlayerView(VDPlayerView playerView);

    /**
     * The player could not play: what went wrong and why.
     */
    void error(String message, Throwable cause);
}
