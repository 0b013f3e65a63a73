/*
 * Plays one video full screen, with an optional product card and a mute toggle, using input that
 * can arrive in three ways. onCreate parses the input, binds the player view and configures the
 * player and panel. It sets up volume only when setup did not bail out on an empty URL. onStart
 * begins playback, or first asks the user when auto-play is not allowed and the "video_4g_toast"
 * flag is unset. onPause disables auto-play and pauses, and onDestroy releases the volume receiver
 * and stops the player.
 */
package com.jalnelix.android.wdb.follow.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vdplayer.view.VDVideoView;
import com.jalnelix.android.lib.vdplayer.widget.EmptyStateListener;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.video.CommonVideoView;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.tool.VolumeManager;
import com.jalnelix.android.wdb.follow.frament.FeedMultipleItemDialogFragment;
import com.jalnelix.android.wdb.follow.model.FeedVideoBeanVap;
import com.jalnelix.android.wdb.follow.model.FollowImageVideoPreInfo;
import com.jalnelix.android.wdb.follow.util.FeedCardUtil;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.android.wdb.follow.util.JsonUtil2;
import com.jalnelix.android.wdb.follow.view.FeedFullVideoPanel;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.vidan.android.navtomain.ActivityStore;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class FeedFullVideoActivity extends DefaultActivity {
    public static final String VIDEO_ALWAYS_RESTART = "videoAlwaysRestart";
    public static final String VIDEO_IMG = "video_img";
    public static final String VIDEO_LOOP = "videoLoop";
    public static final String VIDEO_MUTE = "mute";
    public static final String VIDEO_URL = "video_url";
    CommonVideoView videoView;
    FeedFullVideoPanel videoPanel;
    VolumeManager volumeManager;
    private String videoUrl = null;
    private String videoImage;
    private String feedId;
    private String authorId;
    /**
     * Defaults that apply when parsing leaves these settings unset: loop the video, and start
     * muted.
     */
    private boolean looping = true;
    private boolean alwaysRestart;
    private boolean muted = true;
    /**
     * Volume restored when unmuting. It starts at the larger of the current music volume and a
     * quarter of the maximum, and is updated by every positive volume change.
     */
    private int currentVolume;
    private FollowImageVideoPreInfo videoInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applies the center-in animation as this screen opens, with no exit animation for the
        // screen beneath it.
        overridePendingTransition(R.anim.wdb_bundle_video_center_in, 0);
        super.onCreate(savedInstanceState);
        setContentView(com.jalnelix.android.wdb.follow.R.layout.wdb_follow_activity_full_video_item);
        // The order matters. Parsing fills videoUrl before setupPlayer checks it, and findViews
        // binds videoView before setupPlayer and setupVolume use it.
        parseParams();
        findViews();
        setupPlayer();
        // the player could not be set up and the activity is already finishing
        if (videoPanel == null) {
            return;
        }
        setupVolume();
    }

    private void setupVolume() {
        volumeManager = new VolumeManager(this);
        volumeManager.setVolumeChangeListener(new VolumeManager.VolumeChangeListener() {
            @Override
            public void onVolumeChanged(final int volume) {
                // A zero volume shows the muted state without overwriting currentVolume, so a
                // later unmute restores the last non-zero level.
                if (volume > 0) {
                    videoPanel.selectVolumeState();
                    currentVolume = volume;
                } else {
                    videoPanel.deselectVolumeState();
                }
            }
        });
        volumeManager.registerReceiver();
        // For example, a maximum of 16 and a current volume of 2 give max(2, 16 / 4 = 4) = 4. With
        // a maximum of 15, integer division gives 3.
        currentVolume = Math.max(volumeManager.getCurrentMusicVolume(), volumeManager.getMaxMusicVolume() / 4);
        videoPanel.getVolumeLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The button's selected state means sound is on. A click flips that state and
                // applies the opposite volume.
                boolean isSelected = videoPanel.getVolumeStateBtn().isSelected();
                if (isSelected) {
                    videoView.setVolume(0f);
                    videoPanel.deselectVolumeState();
                } else {
                    videoView.setVolume(currentVolume);
                    videoPanel.selectVolumeState();
                }
                videoPanel.getVolumeStateBtn().setSelected(!isSelected);
            }
        });
        // muted stays true when the "mute" parameter is missing. Otherwise it is true only when
        // the parameter parses as true, so "mute=false" starts with sound at currentVolume.
        if (muted) {
            videoView.setVolume(0f);
            videoPanel.deselectVolumeState();
        } else {
            videoView.setVolume(currentVolume);
            videoPanel.selectVolumeState();
        }
    }

    /**
     * Reads three sources in order, and each later source overwrites the fields it sets: route
     * parameters in mParams, then a serialized "videoInfo" extra, then a JSON "flutter" extra.
     * Only the first source sets looping, alwaysRestart and muted.
     */
    private void parseParams() {
        videoInfo = new FollowImageVideoPreInfo();
        if (!FollowCommonUtil.isMapEmpty(mParams)) {
            try {
                String param = mParams.get(VIDEO_URL);
                if (!TextUtils.isEmpty(param)) {
                    videoUrl = URLDecoder.decode(param, "utf-8");
                }
                param = mParams.get(VIDEO_IMG);
                if (!TextUtils.isEmpty(param)) {
                    videoImage = URLDecoder.decode(param, "utf-8");
                }
                videoInfo.itemId = mParams.get("itemId");
                videoInfo.itemName = mParams.get("itemName");
                videoInfo.itemPrice = mParams.get("itemPrice");
                videoInfo.itemOriginalPrice = mParams.get("itemOriginPrice");
                videoInfo.itemPointPrice = mParams.get("itemPointPrice");
                videoInfo.itemPoint = mParams.get("itemPoint");
                videoInfo.itemImg = mParams.get("itemImg");
                videoInfo.shopId = mParams.get("shopId");
                videoInfo.spoor = mParams.get("spoor");
                feedId = mParams.get("feedId");
                authorId = mParams.get("authorId");
                videoInfo.adsk = mParams.get("adsk");
                param = mParams.get(VIDEO_LOOP);
                // A missing or empty value leaves looping on. Any other value turns looping on
                // only if it parses as true, so "yes" turns it off.
                if (FollowCommonUtil.isStringEmpty(param)) {
                    looping = true;
                } else {
                    looping = Boolean.parseBoolean(param);
                }

                param = mParams.get(VIDEO_ALWAYS_RESTART);
                if (FollowCommonUtil.isStringEmpty(param)) {
                    alwaysRestart = false;
                } else {
                    alwaysRestart = Boolean.parseBoolean(param);
                }
                param = mParams.get(VIDEO_MUTE);
                if (FollowCommonUtil.isStringEmpty(param)) {
                    muted = true;
                } else {
                    muted = Boolean.parseBoolean(param);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getSerializable(
                "videoInfo") != null) {
            try {
                // Replaces the whole info object, so the item fields parsed from mParams are
                // dropped. The looping, restart and mute settings are kept.
                videoInfo = (FollowImageVideoPreInfo) getIntent().getExtras().getSerializable("videoInfo");
                videoUrl = videoInfo.videoUrl;
                videoImage = videoInfo.videoImg;
                feedId = videoInfo.feedId;
                authorId = videoInfo.authorId;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (getIntent() != null && getIntent().getStringExtra("flutter") != null) {
            try {
                FeedVideoBeanVap feedVideoBean = JsonUtil2.fromJson(getIntent().getStringExtra("flutter"),
                        FeedVideoBeanVap.class);
                FollowImageVideoPreInfo info = new FollowImageVideoPreInfo();
                info.videoUrl = feedVideoBean.feed.url;
                info.videoImg = feedVideoBean.feed.thumbnail;
                // Feed and author ids are filled only for videos that isWdVieoUrl accepts. For any
                // other video they stay null, so the playback report is never wired up.
                if (feedVideoBean.feed.isWdVieoUrl()) {
                    info.feedId = String.valueOf(feedVideoBean.feed.feedId);
                    info.authorId = feedVideoBean.authorInfo.authorId;
                }
                // Product fields are copied only when the feed carries item info. Without it,
                // itemId stays null and clicks on the item card return early.
                if (feedVideoBean.feed.itemInfo != null) {
                    info.itemIds = feedVideoBean.feed.getItemIds();
                    info.tags = feedVideoBean.feed.itemInfo.getPromotionList();
                    info.itemId = feedVideoBean.feed.itemInfo.itemId;
                    info.itemName = feedVideoBean.feed.itemInfo.itemName;
                    info.itemImg = feedVideoBean.feed.itemInfo.itemMainPic;
                    info.itemPrice = feedVideoBean.feed.itemInfo.getItemPriceFormat();
                    info.itemOriginalPrice = feedVideoBean.feed.itemInfo.getItemOriginalPriceFormat();
                    info.itemPointPrice = feedVideoBean.feed.itemInfo.getPointPriceFormat();
                    info.itemPoint = String.valueOf(feedVideoBean.feed.itemInfo.getGoodsPoint());
                    info.adsk = feedVideoBean.adsk;
                    info.shopId = feedVideoBean.authorInfo.shopId;
                    info.spoor = feedVideoBean.spoor;
                }
                // The fields are assigned only after the whole JSON has been mapped, so a failure
                // part way through leaves the earlier values in place.
                videoInfo = info;
                videoUrl = videoInfo.videoUrl;
                videoImage = videoInfo.videoImg;
                feedId = videoInfo.feedId;
                authorId = videoInfo.authorId;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void findViews() {
        videoView = findViewById(com.jalnelix.android.wdb.follow.R.id.luc_player_view);
    }

    private void setupPlayer() {
        // An empty URL shows a toast, saying the playback source has a problem and asking the user
        // to retry, and then finishes the screen. videoPanel is left null, and onCreate checks for
        // that.
        if (TextUtils.isEmpty(videoUrl)) {
            ToastManager.appDefaultToast(getApplicationContext(), "播放源存在问题,请重试");
            finish();
            return;
        }
        videoPanel = new FeedFullVideoPanel(this);
        videoView.setMediaPanel(videoPanel);
        videoView.setLooping(looping);
        videoView.setDataSource(Uri.parse(videoUrl), !TextUtils.isEmpty(videoImage) ? Uri.parse(videoImage) : null);
        // alwaysRestart affects the player only by turning auto-seek off.
        videoView.getDefaultLogicController().setAutoSeek(!alwaysRestart);
        videoView.getDefaultLogicController().setMoveAutoPlay(false);
        videoView.getDefaultLogicController().setPlayUnique(false);
        videoPanel.setItemInfo(videoInfo);
        videoPanel.getItemLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A card without an item id does nothing when clicked.
                if (TextUtils.isEmpty(videoInfo.itemId)) {
                    return;
                }
                videoView.pause();
                // Several items open a picker dialog and keep this screen open. A single item
                // opens its detail page and closes the player. Each path logs its own click event.
                if (videoInfo.hasMultipleItem()) {
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("itemIds", videoInfo.itemIds);
                    FeedMultipleItemDialogFragment.newIntance(bundle).show(getSupportFragmentManager());
                    NullMap<String, String> params = new NullMap<>(2);
                    params.put("shopId", videoInfo.shopId);
                    params.put("spoor", videoInfo.spoor);
                    WDUT.commitClickEvent("viewvideo_all_item", params);
                } else {
                    NullMap<String, String> params = new NullMap<>(2);
                    params.put("itemId", videoInfo.itemId);
                    params.put("adsk", videoInfo.adsk);
                    WDUT.commitClickEvent("follow_video_detail", params);
                    Map<String, String> map = new HashMap<>(2);
                    map.put("product_id", videoInfo.itemId);
                    map.put("adsk", videoInfo.adsk);
                    WDBRoute.goodsDetail(FeedFullVideoActivity.this, map);
                    finish();
                }
            }
        });
        // The playback report is wired up only when both the feed id and the author id are
        // present.
        if (!TextUtils.isEmpty(feedId) && !TextUtils.isEmpty(authorId)) {
            videoView.addStateListener(new EmptyStateListener() {
                @Override
                public void onStateChange(final VDVideoView.PlayStateParams fromState, final VDVideoView.PlayStateParams toState) {
                    super.onStateChange(fromState, toState);
                    // Reports when playback begins after either prepare state, or starts again
                    // after completing. Resuming from a pause does not match these transitions and
                    // does not report.
                    if ((((fromState == VDVideoView.PlayStateParams.PREPARING) || (fromState == VDVideoView.PlayStateParams.PREPARING_SEEK)) && toState == VDVideoView.PlayStateParams.PLAYING) || (fromState == VDVideoView.PlayStateParams.COMPLETE && toState == VDVideoView.PlayStateParams.PLAYING)) {
                        long parsedFeedId;
                        try {
                            // A non-numeric feed id, such as "abc", throws here, and the report is
                            // skipped.
                            parsedFeedId = Long.parseLong(feedId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        FeedCardUtil.reportFeedAuthor(parsedFeedId, authorId);
                    }
                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the status bar again each time the window regains focus, for example after a
        // dialog closes.
        if (hasFocus) {
            hideSystemUi();
        }
    }

    private void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When showNetErrorIfOffline returns false, playback is not started.
        if (!FeedCardUtil.showNetErrorIfOffline(this)) {
            return;
        }
        // When auto-play is not allowed and the stored "video_4g_toast" flag is still false,
        // auto-play is switched off and playback waits for the user to confirm the mobile-data
        // warning. Once that flag is true, the prompt is skipped.
        if (!FeedCardUtil.canAutoPlayVideo() && !FileUtil.loadBoolean(this, "video_4g_toast", false)) {
            videoView.getDefaultLogicController().setAutoPlay(false);
            FeedCardUtil.showMobileDataWarning(this, new FeedCardUtil.PlayConfirmCallback() {
                @Override
                public void onConfirm() {
                    videoView.start();
                }
            });
        } else {
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // With auto-play off, the player does not resume on its own, and playback restarts
            // only through the start calls in onStart.
            videoView.getDefaultLogicController().setAutoPlay(false);
            videoView.pause();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set after super.finish so that it replaces the default closing
        // transition.
        overridePendingTransition(0, R.anim.wdb_bundle_video_center_out);
        ActivityStore.detectAppTask(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These null checks cover the early finish in setupPlayer, where setupVolume never ran.
        if (volumeManager != null) {
            volumeManager.unregisterReceiver();
        }
        if (videoView != null) {
            videoView.stop();
        }
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // Each start override reports the launch to ActivityStore. startActivityIfNeeded reports
        // before launching, and the other two report after.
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
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

}
