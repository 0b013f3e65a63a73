package com.jalnelix.android.lib.vdplayer.view.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.lib.vdplayer.IMediaPanel;
import com.jalnelix.android.lib.vdplayer.view.VDVideoView;

/**
 * A video view with a media panel over the video. The panel's controller view always stays above
 * the render view, also when the render view is made again.
 */
public class VDPlayerView extends VDVideoView {

    private IMediaPanel mediaPanel;

    public VDPlayerView(Context context) {
        super(context);
    }

    public VDPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VDPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Replaces the panel: the old one is taken off and let go of this player. */
    public void setMediaPanel(IMediaPanel panel) {
        if (mediaPanel == panel) {
            return;
        }
        if (mediaPanel != null) {
            View old = mediaPanel.getControllerView();
            if (old != null) {
                removeView(old);
            }
            mediaPanel.setPlayerView(null);
        }
        mediaPanel = panel;
        if (panel == null) {
            return;
        }
        View controller = panel.getControllerView();
        if (controller != null) {
            if (controller.getParent() instanceof ViewGroup) {
                ((ViewGroup) controller.getParent()).removeView(controller);
            }
            addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        panel.setPlayerView(this);
    }

    /** What shows behind the video before its first frame and around it. */
    public void setVideoBackground(Drawable background) {
        setBackground(background);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        View controller = mediaPanel == null ? null : mediaPanel.getControllerView();
        if (controller != null && child != controller && controller.getParent() == this) {
            controller.bringToFront();
        }
    }
}
