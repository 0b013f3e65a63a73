// Stand-in for the X5 WebView SDK (com.tencent.smtt): the full-screen video screen, playing the intent's video in a VideoView.
package com.tencent.smtt.sdk;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoActivity extends Activity {
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        Uri uri = getIntent() == null ? null : getIntent().getData();
        if (uri == null && getIntent() != null && getIntent().getStringExtra("videoUrl") != null) {
            uri = Uri.parse(getIntent().getStringExtra("videoUrl"));
        }
        if (uri != null) {
            videoView.setMediaController(new MediaController(this));
            videoView.setVideoURI(uri);
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}
