package com.jalnelix.android.lib.vdplayer.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.vdplayer.IMediaPanel;
import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView;
import com.jalnelix.android.lib.vdplayer.widget.LogUtil;

/**
 * A panel with no controls and no cover: the bare video shows.
 */
public class EmptyMediaPanel extends FrameLayout implements IMediaPanel {

    private VDPlayerView playerView;
    private Uri placeholderUri;

    public EmptyMediaPanel(Context context) {
        super(context);
    }

    public EmptyMediaPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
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
    public View getControllerView() {
        return this;
    }

    @Override
    public VDPlayerView getPlayerView() {
        return playerView;
    }

    @Override
    public void setPlayerView(VDPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void error(String message, Throwable cause) {
        LogUtil.e(message, cause);
    }
}
