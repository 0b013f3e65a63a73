/*
 * Plays one video full screen. onCreate reads the URL-encoded video and cover addresses from
 * mParams, decodes them as UTF-8 and hands them to a VDPlayerView with a full-screen media panel.
 * Playback starts in onStart and stops in onPause with autoplay turned off, while a missing video
 * URL shows a toast and closes the screen. Centre-in and centre-out animations wrap opening and
 * finish, and the system bars are hidden each time the window regains focus.
 */
package com.fenvolin.qualator.buyer.activity.feed;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.vdplayer.view.DefaultFullScreenMediaPanel;
import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class FullVideoActivity extends DefaultActivity {

    public static final String ARG_VIDEO_URL = "video_url";
    public static final String ARG_VIDEO_IMG = "video_img";

    VDPlayerView playerView;
    private String videoUrl = null;
    private String coverUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The enter animation is set before super.onCreate; the matching exit animation is set in
        // finish.
        overridePendingTransition(R.anim.video_center_in, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_follow_activity_full_video);
        try {
            String url = mParams.get(ARG_VIDEO_URL);
            if (!TextUtils.isEmpty(url)) {
                // Decoding turns escapes such as "%2F" back into "/", so Uri.parse receives a
                // plain address.
                videoUrl = URLDecoder.decode(url, "utf-8");
            }
            String img = mParams.get(ARG_VIDEO_IMG);
            if (!TextUtils.isEmpty(img)) {
                coverUrl = URLDecoder.decode(img, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        playerView = findViewById(R.id.luc_player_view);
        playerView.setMediaPanel(new DefaultFullScreenMediaPanel(FullVideoActivity.this));
        if (!TextUtils.isEmpty(videoUrl)) {
            // The cover is optional and is passed as a null Uri when absent.
            playerView.setDataSource(Uri.parse(videoUrl), TextUtils.isEmpty(coverUrl) ? null : Uri.parse(coverUrl));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applied on every focus gain because the system clears these flags when the bars are
        // revealed, for example by a dialog or a swipe.
        if (hasFocus) {
            hideSystemUi();
        }
    }

    private void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The empty-URL check runs here, after onCreate; the return after finish keeps start()
        // from running on an empty source.
        if (TextUtils.isEmpty(videoUrl)) {
            ToastManager.appDefaultToast(this, "播放源存在问题,请重试");
            finish();
            return;
        }
        playerView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerView != null) {
            // Autoplay is switched off before stopping so playback does not resume on its own.
            playerView.getDefaultLogicController().setAutoPlay(false);
            playerView.stop();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.video_center_out);
    }

}
