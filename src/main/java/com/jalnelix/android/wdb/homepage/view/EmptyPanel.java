/*
 * Serves as a bare media panel for the player: it inflates a layout holding a cover image view,
 * loads the cover image given to it, and shows or hides that cover on request. The panel is its
 * own controller view and keeps whatever player view is set on it.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.vdplayer.IMediaPanel;
import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView;
import com.jalnelix.android.wdb.homepage.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 默认的空封面面板
 */
public class EmptyPanel extends FrameLayout implements IMediaPanel {

    /**
     * 用于显示背后的封面图片信息
     */
    private WdImageView placeholderView;

    /**
     * 播放View
     */
    private VDPlayerView playerView;

    /**
     * 封面图片
     */
    private Uri placeholderUri;


    /**
     * Inflated into this frame by initView, which each constructor calls, so placeholderView is
     * found before any other method runs.
     */
    private int layoutResId = R.layout.wdb_homepage_empty_panel;

    public EmptyPanel(Context context) {
        super(context);
        initView();
    }

    public EmptyPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EmptyPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public void setDefaultDuration(long duration) {

    }

    @Override
    public void setPlaceholderImage(Uri preview) {
        placeholderUri = preview;
        // A null Uri is still passed to load, as an empty string, while the stored Uri becomes
        // null.
        placeholderView.load(preview == null ? "" : preview.toString());
    }

    @Override
    public void showPlaceholderImage() {
        if (placeholderView.getVisibility() != View.VISIBLE) {
            placeholderView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hidePlaceholderImage() {
        hideAfterDelay();
    }

    private void hideAfterDelay() {
        // The cover goes GONE 200 ms after the request rather than at once; nothing is posted when
        // it is already GONE.
        if (placeholderView.getVisibility() != View.GONE) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    placeholderView.setVisibility(View.GONE);
                }
            }, 200);
        }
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
    public Uri getPlaceholderImageUri() {
        return placeholderUri;
    }

    @Override
    public void error(String what, Throwable cause) {

    }

    private void inflateLayout() {
        inflate(getContext(), layoutResId, this);
    }

    private void initView() {
        inflateLayout();
        findViews();
    }

    void findViews() {
        placeholderView = findViewById(R.id.place_holder);
    }
}
