package com.jalnelix.android.lib.vdplayer.view;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.vdplayer.IMediaPanel;
import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView;

/**
 * A panel that shows nothing over the video: no controls and no cover, for videos that play on
 * their own (splash, list previews).
 */
public class EmptyMediaPanel extends FrameLayout implements IMediaPanel {

    private VDPlayerView playerView;
    private Uri placeholderUri;

    public EmptyMediaPanel(Context context) {
        super(context);
    }

    @Override
    public void setPlayerView(VDPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public VDPlayerView getPlayerView() {
        return playerView;
    }

    @Override
    public View getControllerView() {
        return this;
    }

    @Override
    public void setDefaultDuration(long duration) {
    }

    @Override
    public void setPlaceholderImage(Uri uri) {
        placeholderUri = uri;
    }

    @Override
    public Uri getPlaceholderImageUri() {
        return placeholderUri;
    }

    @Override
    public void showPlaceholderImage() {
    }

    @Override
    public void hidePlaceholderImage() {
    }

    @Override
    public void error(String what, Throwable cause) {
    }
}
