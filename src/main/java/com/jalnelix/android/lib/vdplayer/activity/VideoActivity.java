/*
 * Full-screen video activity that reads a URI and title from its launching intent, attaches a
 * full-screen media panel to the player view and starts playback as soon as it is created.
 * Playback running when the activity pauses is paused and flagged, so that onResume restarts only
 * what this activity stopped. Finishing and the overridden start-activity methods also notify
 * ActivityStore.
 */
package com.jalnelix.android.lib.vdplayer.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnelix.android.lib.vdplayer.R;
import com.jalnelix.android.lib.vdplayer.view.DefaultFullScreenMediaPanel;
import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView;
import com.vidan.android.navtomain.ActivityStore;

public class VideoActivity extends AppCompatActivity {

    VDPlayerView playerView;

    private Uri videoSrc = null;
    private String videoTitle = null;
    /**
     * Set only when onPause stops a running player, so onResume never starts a video the user
     * paused or one that had not started.
     */
    private boolean isAutoPaused = false;

    public static final String VIDEO_URI_KEY = "VIDEO_URI";
    public static final String VIDEO_TITLE = "VIDEO_TITLE";

    /**
     * The URI goes in as a Parcelable extra, matching how parseIntentData reads it back with
     * getParcelableExtra.
     */
    public static Intent getStartIntent(Context context, Uri uri, String title) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(VIDEO_TITLE, title);
        intent.putExtra(VIDEO_URI_KEY, uri);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerView.isStarted() && !playerView.isPaused()) {
            isAutoPaused = true;
            playerView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isAutoPaused) {
            isAutoPaused = false;
            playerView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("handleDestroyActivity", " on sesssss ");
    }

    /**
     * Order matters: the title must be parsed before findViews hands it to the panel, and the
     * player view must be found before setupViews gives it the source.
     */
    private void init() {
        setContentView(R.layout.vd_play_activity_video);
        parseIntentData();
        findViews();
        setupViews();
    }

    private void parseIntentData() {
        videoSrc = getIntent().getParcelableExtra(VIDEO_URI_KEY);
        videoTitle = getIntent().getStringExtra(VIDEO_TITLE);
    }

    private void findViews() {
        playerView = findViewById(R.id.vd_play_player_view);
        playerView.getDefaultLogicController().setPlayUnique(true);
        DefaultFullScreenMediaPanel panel = new DefaultFullScreenMediaPanel(this);
        playerView.setMediaPanel(panel);
        panel.setTitle(videoTitle);
    }

    private void setupViews() {
        playerView.setDataSource(videoSrc, null);
        playerView.start();
    }

    @Override
    public void finish() {
        super.finish();
        ActivityStore.detectAppTask(this);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Unlike the other start overrides, this records before calling super, and it records
        // whatever super returns.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
