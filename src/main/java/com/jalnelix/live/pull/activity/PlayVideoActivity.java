/*
 * Plays a recorded live session from the address passed in the launching intent, with a goods
 * panel, an interaction list and a bottom panel that slides away on back. onCreate reads the
 * intent, finds the views, binds listeners, configures the player and loads live info; onNewIntent
 * stops the current playback and repeats every step but view lookup. Playback itself starts in
 * onResume and pauses in onPause. A main-thread handler drives the delayed loading indicator and
 * is cleared on new intents and on destroy.
 */
package com.jalnelix.live.pull.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.jalnelix.live.pull.LiveConfig;
import com.jalnelix.live.pull.R;
import com.jalnelix.live.pull.adapter.GoodsAdapter;
import com.jalnelix.live.pull.adapter.InteractionAdapter;
import com.jalnelix.live.pull.api.LiveApi;
import com.jalnelix.live.pull.bean.req.ReqLiveInfoBean;
import com.jalnelix.live.pull.func.LiveReporter;
import com.jalnelix.live.pull.func.common.PlayerOptions;
import com.jalnelix.live.pull.widget.MediaControlLayout;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class PlayVideoActivity extends LiveBaseActivity {

    /**
     * Stream address from the live_play_back_address extra; null if the extra is absent.
     */
    String playbackAddress;

    int liveId;

    WdImageView headerPhoto;

    TextView liveTitle;
    TextView liveInfo;
    private ImageView closeButton;
    private TextView goodsButton;

    ViewGroup liveLayout;

    ViewGroup goodsLayout;
    private ImageView shareButton;
    private ImageView goodsCloseButton;
    TextView allGoodsButton;
    private RecyclerView goodsRecycler;
    GoodsAdapter goodsAdapter;

    ViewGroup bottomLayout;
    private ViewGroup interactionLayout;
    private RecyclerView interactionRecycler;
    private InteractionAdapter interactionAdapter;

    PLVideoTextureView videoView;
    private MediaControlLayout mediaControlLayout;
    private View loadingView;

    /**
     * Height used by the back animation; hiding the bottom panel moves it to 60% of this.
     */
    int slideHeight;

    /**
     * True while the bottom panel is up; back then hides it instead of finishing.
     */
    boolean panelShown = false;

    /**
     * Bound to the main looper, so HandlerCallback runs on the UI thread; its callback holds this
     * activity, which is why pending messages are cleared in onNewIntent and onDestroy.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new HandlerCallback(this));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_pull_activity_play_video);
        parseIntent();
        initViews();
        bindListeners();
        startPlayback();
        initComponents();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Pending messages and progress updates are cleared and playback stopped before the new
        // setup, so nothing from the previous session fires afterward.
        handler.removeCallbacksAndMessages(null);
        mediaControlLayout.stopUpdating();
        videoView.stopPlayback();

        // Views persist across new intents, so initViews is not repeated; the new player setup is
        // started by the onResume that follows.
        parseIntent();
        bindListeners();
        startPlayback();
        initComponents();
    }

    private void initViews() {
        headerPhoto = findView(R.id.img_header_photo);
        liveTitle = findView(R.id.tv_live_title);
        liveInfo = findView(R.id.tv_live_info);

        closeButton = findView(R.id.img_close);
        goodsButton = findView(R.id.tv_goods);
        interactionLayout = findView(R.id.layout_interaction);
        interactionRecycler = findView(R.id.recycler_view_interaction);
        videoView = findView(R.id.video_view);
        bottomLayout = findView(R.id.layout_bottom);
        liveLayout = findView(R.id.live_layout);

        goodsCloseButton = findView(R.id.img_goods_close);
        allGoodsButton = findView(R.id.tv_all_goods);
        loadingView = findView(R.id.loading);
        goodsRecycler = findView(R.id.recycler_view_goods);
        goodsLayout = findView(R.id.goods_layout);
        mediaControlLayout = findView(R.id.media_control_layout);
        shareButton = findView(R.id.img_share);
    }

    private void parseIntent() {
        playbackAddress = getIntent().getStringExtra("live_play_back_address");
        liveId = getIntent().getIntExtra("liveId", -1);
        if (liveId == -1) {
            liveId = getIntent().getIntExtra("id", -1);
        }

        // Logs the resolved address and id at error level under the tag dev.
        Log.e("dev", "p:" + playbackAddress + ",id:" + liveId);
    }

    private void bindListeners() {
        mediaControlLayout.setVideoView(videoView);

        // Posted so the runnable runs later on the UI thread, after work already queued such as
        // the pending layout pass.
        liveLayout.post(new LayoutPostRunnable(this));

        closeButton.setOnClickListener(new CloseClickListener2(this));

        shareButton.setOnClickListener(new ShareClickListener2(this));

        goodsButton.setOnClickListener(new GoodsClickListener2(this));

        goodsCloseButton.setOnClickListener(new GoodsCloseClickListener2(this));
    }

    private void initComponents() {
        // Each call builds fresh adapters, so after a new intent the goods and interaction lists
        // start empty.
        initGoodsList();
        loadLiveInfo();
        initInteractionList();
    }

    private void initGoodsList() {
        goodsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        goodsAdapter = new GoodsAdapter();
        goodsRecycler.setAdapter(goodsAdapter);
        goodsAdapter.setOnItemClickListener(new GoodsItemCallback(this));
    }

    private void loadLiveInfo() {
        ReqLiveInfoBean reqBean = new ReqLiveInfoBean();
        reqBean.setId(liveId);
        LiveApi.getInstance().getLiveInfo(reqBean, new VideoInfoCallback(this, this));
    }

    private void startPlayback() {
        loadingView.setVisibility(View.VISIBLE);
        // The player itself shows and hides loadingView while buffering.
        videoView.setBufferingIndicator(loadingView);
        videoView.setLooping(false);
        videoView.setAVOptions(PlayerOptions.createAVOptions());
        videoView.setDisplayAspectRatio(2);
        // String.valueOf hands the player the text null when no address was passed.
        videoView.setVideoPath(String.valueOf(playbackAddress));
        videoView.setOnVideoSizeChangedListener(new VideoSizeListener2(this));
        videoView.setOnErrorListener(new VideoErrorListener2(this));
    }

    final void showLoadingDelayed() {
        loadingView.setVisibility(View.VISIBLE);
        // Clearing everything first means repeated calls collapse: two calls 300 ms apart fire one
        // message, 500 ms after the second.
        handler.removeCallbacksAndMessages(null);
        // message 1025 is handled by HandlerCallback
        handler.sendMessageDelayed(handler.obtainMessage(1025), 500);
    }

    private void initInteractionList() {
        interactionRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        interactionAdapter = new InteractionAdapter();
        interactionRecycler.setAdapter(interactionAdapter);
    }

    @Override
    public void onBackPressed() {
        if (panelShown) {
            // Cleared before animating, so a second back press during the 400 ms slide finishes
            // the activity.
            panelShown = false;
            // Slides to an absolute offset: slideHeight 1000 gives translationY 600.
            bottomLayout.animate()
                    .translationYBy(0)
                    .translationY(slideHeight * 0.6f)
                    .setDuration(400)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setListener(new PanelAnimListener(this))
                    .start();

        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts or resumes the player each time the activity is resumed, including the first time
        // after onCreate.
        videoView.start();
        if (LiveConfig.getInstance().isReportEnabled()) {
            try {
                // Any Throwable from reporting is ignored, so reporting never stops playback from
                // resuming.
                LiveReporter.getInstance().report();
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops messages, progress updates and the player after the activity is torn down,
        // matching the cleanup in onNewIntent.
        handler.removeCallbacksAndMessages(null);
        mediaControlLayout.stopUpdating();
        videoView.stopPlayback();
    }

}
