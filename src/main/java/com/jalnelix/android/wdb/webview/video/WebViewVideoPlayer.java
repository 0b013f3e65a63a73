/*
 * Full-screen player for videos requested through the web view bridge. Callers build the launch
 * intent with getStartIntent. onCreate then reads the extras, wires the view and a state listener,
 * and starts playback. On the first PLAYING state it seeks to the requested start position. It
 * pauses in onPause and resumes in onResume only if it paused itself. finish returns the outcome
 * and current position to the caller as the activity result and sends a tracking event; the
 * activity-start overrides report to ActivityStore.
 */
package com.jalnelix.android.wdb.webview.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vdplayer.view.AdvanceMediaPanel;
import com.jalnelix.android.lib.vdplayer.view.VDVideoView;
import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.webview.R;
import com.vidan.android.navtomain.ActivityStore;

/**
 * webView jsBridge 视频播放器
 */
public class WebViewVideoPlayer extends AppCompatActivity {


    /**
     * Extra keys shared by getStartIntent, which writes them, and parseIntentData, which reads
     * them.
     */
    public static final String VIDEO_URI_KEY = "VIDEO_URI";
    public static final String VIDEO_TITLE = "VIDEO_TITLE";
    public static final String VIDEO_ORIENTATION = "VIDEO_ORIENTATION";

    public static final String VIDEO_SPEED = "VIDEO_SPEED";
    public static final String VIDEO_POSITION = "VIDEO_POSITION";

    private Uri videoSrc = null;
    private String videoTitle = null;
    private boolean supportSpeedPlay = false;
    private long playPosition = 0;
    /**
     * Makes sure the seek to playPosition happens only once, on the first PLAYING state, and not
     * on later resumes.
     */
    private boolean hasInitSeek = false;

    VDPlayerView playerView;
    /**
     * Set only when onPause itself paused a running video, so onResume never restarts a video the
     * user paused.
     */
    private boolean isAutoPaused = false;

    private boolean isPlaySuccess = false;
    private String mErrorMessage = "";

    /**
     * Collects every state name in order, such as "PLAYING, PAUSED, ", for the tracking event sent
     * in finish.
     */
    private StringBuilder mPlayStates = new StringBuilder();

    /**
     * An orientation of 1 gives portrait and any other value gives landscape. Any non-zero speed
     * enables speed play. The position is passed straight to seekTo once playback starts.
     */
    public static Intent getStartIntent(Context context, Uri videoSrc, String title, int orientation, int speed, long position) {

        Intent intent = new Intent(context, WebViewVideoPlayer.class);
        intent.putExtra(VIDEO_TITLE, title);
        intent.putExtra(VIDEO_URI_KEY, videoSrc);
        intent.putExtra(VIDEO_ORIENTATION, orientation);
        intent.putExtra(VIDEO_SPEED, speed);//是否支持加速，1为支持
        intent.putExtra(VIDEO_POSITION, position);//初始播放位置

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

    /**
     * The order matters. The extras must be parsed before findViews uses the title and speed flag,
     * and the listener must be added before setupViews starts playback, or the first PLAYING state
     * and the seek would be missed.
     */
    private void init() {
        setContentView(R.layout.wdb_webview_activity_video_player);
        parseIntentData();
        findViews();
        configPlayer();
        setupViews();
    }

    private void parseIntentData() {
        videoSrc = getIntent().getParcelableExtra(WebViewVideoPlayer.VIDEO_URI_KEY);
        videoTitle = getIntent().getStringExtra(WebViewVideoPlayer.VIDEO_TITLE);

        // When the extra is missing, the default of 1 gives portrait.
        if (getIntent().getIntExtra(VIDEO_ORIENTATION, 1) == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        supportSpeedPlay = getIntent().getIntExtra(VIDEO_SPEED, 0) != 0;

        playPosition = getIntent().getLongExtra(VIDEO_POSITION, 0L);
    }

    private void findViews() {
        this.playerView = findViewById(R.id.player_view);

        this.playerView.getDefaultLogicController().setPlayUnique(true);
        AdvanceMediaPanel mediaPanel = new AdvanceMediaPanel(this);
        playerView.setMediaPanel(mediaPanel);
        mediaPanel.setTitle(this.videoTitle);
        mediaPanel.enableSpeedPlay(this.supportSpeedPlay);
    }

    private void setupViews() {
        playerView.setDataSource(videoSrc, null);
        playerView.start();
    }

    private void configPlayer() {
        playerView.addStateListener(new VDVideoView.OnStateListener() {
            @Override
            public void beforeStateChange(VDVideoView.PlayStateParams oldState, VDVideoView.PlayStateParams newState) {

            }

            @Override
            public void onStateChange(VDVideoView.PlayStateParams oldState, VDVideoView.PlayStateParams newState) {
                // The seek is done at the first PLAYING state, after the source is ready.
                if (newState == VDVideoView.PlayStateParams.PLAYING && !WebViewVideoPlayer.this.hasInitSeek) {
                    WebViewVideoPlayer.this.playerView.seekTo(playPosition);
                    WebViewVideoPlayer.this.hasInitSeek = true;
                }
                Log.e("WebViewVideoPlayer", newState.name());

                mPlayStates.append(newState.name());
                mPlayStates.append(", ");

                if (newState == VDVideoView.PlayStateParams.PLAYING) {
                    isPlaySuccess = true;
                }

            }

            @Override
            public void onError(int what, int extra) {
                // A non-empty error message forces playSuccess to false in finish, even if PLAYING
                // was reached earlier.
                mErrorMessage = String.format("frameworkError:%s, impError:%s", what, extra);
                finish();
            }

            @Override
            public void onBufferingStart() {

            }

            @Override
            public void onBufferingEnd() {

            }
        });
    }

    /**
     * playSuccess requires that at least one PLAYING state was seen and no error was recorded. The
     * result is set before super.finish so the caller receives it.
     */
    @Override
    public void finish() {

        Intent intent = new Intent();
        intent.putExtra("playSuccess", isPlaySuccess && TextUtils.isEmpty(mErrorMessage));
        intent.putExtra("errorMsg", mErrorMessage);
        intent.putExtra("currentPosition", playerView.getCurrentPosition());
        setResult(Activity.RESULT_OK, intent);

        NullMap<String, Object> tagMap = new NullMap<String, Object>(3);
        tagMap.put("playSuccess", isPlaySuccess && TextUtils.isEmpty(mErrorMessage));
        tagMap.put("playStates", mPlayStates.toString());
        tagMap.put("errorMsg", mErrorMessage);
        WDUT.trackClickEvent("JSBridge_Player", tagMap);

        super.finish();

        // Runs after super.finish so ActivityStore sees the activity as finishing.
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
        // Here the start is recorded before calling super, while the other two overrides record it
        // after.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
