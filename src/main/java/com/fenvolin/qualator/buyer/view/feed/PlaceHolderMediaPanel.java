/*
 * Extends the default video panel with a full-size placeholder image beneath its other children,
 * and with a play button that asks before using mobile data. Tapping play goes straight on when on
 * Wi-Fi or once the user has accepted mobile playback. Otherwise a dialog offers pause or
 * continue, and continuing stores the "video_4g_toast" flag so the dialog does not appear again.
 * In both paths a paused, unfinished video resumes and every other state calls play().
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvolin.Globals;
import com.fenvolin.net.NetworkUtil;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.lib.vdplayer.view.DefaultMediaPanel;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 含占位图的视频面板
 *
 */

public class PlaceHolderMediaPanel extends DefaultMediaPanel {

    WdImageView placeholderView;
    ImageView playButton;

    @Override
    protected void setupView(final Context context) {
        super.setupView(context);
        placeholderView = new WdImageView(context);
        // Added at index 0 with MATCH_PARENT (-1) in both directions, so it is drawn first and
        // sits under the controls.
        addView(placeholderView,0, new ViewGroup.LayoutParams(-1,-1));
        // The button comes from the controller view, so super.setupView must run before this
        // lookup.
        playButton = (ImageView) getControllerView().findViewById(R.id.vd_play_img_play);
        playButton.setImageDrawable(getResources().getDrawable(R.drawable.wdb_play_ic_default_play_selector));
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //播放按钮手动控制
                String type = NetworkUtil.getNetworkType(Globals.getApplication());
                // && binds tighter than ||, so the stored flag alone lets playback start even when
                // not on Wi-Fi.
                if (!TextUtils.isEmpty(type) && TextUtils.equals("wifi", type) || FileUtil
                        .loadBoolean(context, "video_4g_toast", false)) {
                    if (getVideoPlayer() != null) {
                        if (getVideoPlayer().isPaused()&&!getVideoPlayer().isCompleted()) {
                            getVideoPlayer().resume();
                        } else {
                            getVideoPlayer().play();
                        }
                    }
                } else {
                    // No listener is set for the pause button here; only the continue button saves
                    // the flag and starts playback.
                    CommonDialog.newInstance().setBodyText("当前为非wifi状态，继续播放将会消耗流量哦！").setLeftButtonText("暂停播放")
                            .setCommonButtonText("土豪任性")
                            .setCommonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //存入值，之后不再弹出非wifi提示
                                    FileUtil.saveBoolean(context,
                                            "video_4g_toast", true);
                                    if (getVideoPlayer() != null) {
                                        if (getVideoPlayer().isPaused()&&!getVideoPlayer().isCompleted()) {
                                            getVideoPlayer().resume();
                                        } else {
                                            getVideoPlayer().play();
                                        }
                                    }
                                }
                            }).showDialog(context);
                }
            }
        });
    }

    @Override
    public void setPlaceholderImage(Uri uri) {
        // A null URI passes a null string to the image view.
        placeholderView.showImgWithUri(uri == null ? null : uri.toString());
    }

    @Override
    public void showPlaceholder() {
        placeholderView.setVisibility(VISIBLE);
    }

    @Override
    public void hidePlaceholder() {
        // GONE takes the placeholder out of the layout while the video is shown.
        placeholderView.setVisibility(GONE);
    }

    /**
     * Passes null to the parent constructor and is protected, so only subclasses or this package
     * can create a panel.
     */
    protected PlaceHolderMediaPanel() {
        super(null);
    }
}
