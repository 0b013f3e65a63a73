/*
 * Drives the control overlay of a home-page video player: a play button, a spinning progress icon,
 * a mute toggle and a cover image. A VDPlayerView is attached through setPlayerView, which
 * registers stateListener, and every state or buffering callback funnels into updateState, which
 * sets each control's visibility from the player's flags. Mute is kept as a volume of 0 or 1 saved
 * under VOLUME_CACHE_KEY. That value is reapplied whenever a player is attached or started, and
 * each toggle is posted as VOLUME_EVENT through WDMessager so subscribed panels can update their
 * mute buttons. Player errors and error() calls both end in a toast whose text depends on network
 * availability.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.lib.vdplayer.IMediaPanel;
import com.jalnelix.android.lib.vdplayer.view.VDVideoView;
import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FileUtils;
import com.jalnelix.android.wdb.homepage.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class PersonMediaPanel extends FrameLayout implements IMediaPanel {

    /**
     * All three constructors inflate the layout and then register with WDMessager in a finally
     * block, so the panel is subscribed to VOLUME_EVENT even if inflation throws.
     */
    public PersonMediaPanel(Context context) {
        super(context);
        try {
            initView(context);
        } finally {
            WDMessager.getInstance().register(this);
        }
    }

    public PersonMediaPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            initView(context);
        } finally {
            WDMessager.getInstance().register(this);
        }
    }

    public PersonMediaPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            initView(context);
        } finally {
            WDMessager.getInstance().register(this);
        }
    }

    /**
     * Field initializers run before the constructor bodies, so layoutId is already set when
     * initView inflates it.
     */
    private int layoutId = R.layout.wdb_homepage_play_person_media_panel;

    ImageView playButton;
    ImageView progressIcon;
    ImageView volumeButton;
    WdImageView coverImage;

    private VDPlayerView playerView;
    private Uri placeholderUri;
    private Runnable updateRunnable;
    private Animation rotateAnimation;
    /**
     * Records whether rotateAnimation is running so that start and stop each act only once; it
     * starts false.
     */
    private boolean progressAnimating;

    private long defaultDuration = -1;

    boolean autoPlayVolume = true;
    public static final String VOLUME_EVENT = "EVENT_HOME_VIDEO_VOLUME";
    /**
     * Preference key for the shared mute state: 0 means muted and 1 means sound on, as written by
     * the volume button.
     */
    private final String VOLUME_CACHE_KEY = "KEY_CACHE_VOLUME";
    private VDVideoView.OnStateListener stateListener = new VDVideoView.OnStateListener() {

        @Override
        public void beforeStateChange(VDVideoView.PlayStateParams fromParams, VDVideoView.PlayStateParams toParams) {
        }

        @Override
        public void onStateChange(VDVideoView.PlayStateParams fromParams, VDVideoView.PlayStateParams toParams) {
            updateState();
            // Once the player has started, the saved volume is applied again so that a mute set in
            // another panel or an earlier session also holds here; the button shows selected when
            // the volume is 0.
            if (playerView.isStarted()) {
                int  volume = FileUtils.loadInt(AppUtil.getAppContext(), VOLUME_CACHE_KEY);
                volumeButton.setSelected(volume == 0);
                playerView.setVolume(volume);
            }
        }

        @Override
        public void onBufferingStart() {
            updateState();
        }

        @Override
        public void onBufferingEnd() {
            updateState();
        }

        @Override
        public void onError(int type, int cause) {
            showErrorToast();
        }
    };

    {
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                updateState();
            }
        };
    }

    public void setPlayIconEnable(boolean isClickable) {
        if (playButton != null) {
            playButton.setClickable(isClickable);
        }
    }

    private void initView(Context context) {
        inflate(getContext(), layoutId, this);

        playButton = findViewById(R.id.iv_video_play);
        progressIcon = findViewById(R.id.iv_video_progress);
        volumeButton = findViewById(R.id.iv_video_volume);
        coverImage = findViewById(R.id.iv_video_bg);


        // A player that is not started or is paused is started; a started, unpaused player that
        // has completed is rewound with seekTo(0); any other player is paused.
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerView == null) {
                    return;
                }

                if (!playerView.isStarted() || playerView.isPaused()) {
                    playerView.start();
                } else {
                    if (playerView.isComplete()) {
                        playerView.seekTo(0);
                    } else {
                        playerView.pause();
                    }
                }
            }
        });

        volumeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerView == null) {
                    return;
                }
                int  volume = FileUtils.loadInt(AppUtil.getAppContext(), VOLUME_CACHE_KEY);
                // Toggles between the two states: a stored 0 becomes 1 and any other stored value
                // becomes 0, so a stored 1 mutes.
                volume = volume == 0 ? 1 : 0;
                playerView.setVolume(volume);
                FileUtils.saveInt(AppUtil.getAppContext(), VOLUME_CACHE_KEY, volume);
                volumeButton.setSelected(!volumeButton.isSelected());
                // Posting the new volume lets panels subscribed through videoVolume show the same
                // mute state.
                WDMessager.getInstance().post(VOLUME_EVENT, volume);
            }
        });

        // progressAnimating is still false at this point, so this call returns at once.
        stopProgressAnimation();

        // Makes one full turn about the icon's centre every 2200 ms, repeating forever at constant
        // speed.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2200);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        progressIcon.setPivotY(0.5f);
        progressIcon.setPivotX(0.5f);

        // Setting the flag to true makes the next stop call take effect, clearing any animation
        // and making the progress icon fully transparent.
        progressAnimating = true;
        stopProgressAnimation();
    }

    @Override
    public void error(String error, Throwable e) {
        showErrorToast();

    }

    @Override
    public void setPlayerView(VDPlayerView player) {
        // Detaches the listener from the previous player so that player no longer updates this
        // panel's views.
        if (playerView != null) {
            playerView.removeStateListener(stateListener);
        }

        playerView = player;

        // A null player leaves the panel detached and its views unchanged.
        if (playerView != null) {
            int volume =  FileUtils.loadInt(AppUtil.getAppContext(), VOLUME_CACHE_KEY);
            volumeButton.setSelected(volume == 0);
            playerView.setVolume(volume);
            playerView.addStateListener(stateListener);
            updateState();
        }

    }

    @Override
    public void setPlaceholderImage(Uri uri) {
        placeholderUri = uri;
        coverImage.load(uri);
    }

    @Override
    public void setDefaultDuration(long duration) {
        defaultDuration = duration;
        updateState();
    }


    @Override
    public void showPlaceholderImage() {
        coverImage.setVisibility(VISIBLE);
    }

    public void hideCover() {
        coverImage.setVisibility(GONE);
    }

    @Override
    public void hidePlaceholderImage() {

    }

    @Override
    public VDPlayerView getPlayerView() {
        return playerView;
    }

    @Override
    public Uri getPlaceholderImageUri() {
        return placeholderUri;
    }

    /**
     * Later steps override earlier ones, so the play and volume buttons end up set by the started,
     * paused and complete check. The progress icon's visibility comes only from the complete
     * check.
     */
    private void updateState() {
        if (playerView == null) {
            return;
        }

        if (playerView.isComplete()) {
            showPlayButton();
        } else {
            showLoadingState();
        }

        // The spinner runs only while the player is preparing or buffering. Otherwise it is
        // stopped and made transparent, though it may still be VISIBLE.
        if (playerView.isPreparing() || playerView.isBuffering()) {
            startProgressAnimation();
        } else {
            stopProgressAnimation();
        }

        // For example, a started and paused player shows the play button and hides the volume
        // button, while a started player that is playing shows only the volume button.
        if (!playerView.isStarted() || playerView.isPaused() || playerView.isComplete()) {
            playButton.setVisibility(VISIBLE);
            volumeButton.setVisibility(GONE);

        } else {
            playButton.setVisibility(GONE);
            volumeButton.setVisibility(VISIBLE);
        }

        long duration = playerView.getDuration();
        if (duration < 0) {
            duration = defaultDuration;
        }

        long currentPos = playerView.isComplete() ? duration : playerView.getCurrentPosition();


        // The cover hides once playback runs and is shown only before the first start; a paused or
        // completed player keeps whatever cover state it had.
        if (playerView.isPlaying()) {
            hideCover();
        } else if (!playerView.isStarted()) {
            showPlaceholderImage();
        }


    }

    /**
     * Shows the network hint when there is no connection and the request hint otherwise, both
     * taken from EmptyViewConfig.
     */
    private void showErrorToast() {

        if (!AppUtil.hasNetWork(getContext())) {
            ToastManager.appDefaultToast(AppUtil.getAppContext(), EmptyViewConfig.getConfig().networkErrorHint);
        } else {
            ToastManager.appDefaultToast(AppUtil.getAppContext(), EmptyViewConfig.getConfig().requestErrorHint);
        }
    }

    private void showPlayButton() {
        playButton.setVisibility(VISIBLE);
        progressIcon.setVisibility(GONE);
        volumeButton.setVisibility(GONE);

    }

    private void showLoadingState() {
        playButton.setVisibility(GONE);
        progressIcon.setVisibility(VISIBLE);
        volumeButton.setVisibility(VISIBLE);

    }

    private void startProgressAnimation() {
        // This guard keeps repeated buffering callbacks from restarting the rotation from 0
        // degrees.
        if (progressAnimating) {
            return;
        }

        progressAnimating = true;
        progressIcon.startAnimation(rotateAnimation);
        progressIcon.setAlpha(1.0f);
    }

    private void stopProgressAnimation() {
        if (!progressAnimating) {
            return;
        }

        progressAnimating = false;
        progressIcon.clearAnimation();
        progressIcon.setAlpha(0.0f);
    }

    @WDSubscribe(
            route = VOLUME_EVENT
    )
    public void videoVolume(WDMessage wdMessage) {
        // Sets the mute button's look from the volume carried by the message: selected means the
        // volume is 0.
        Integer volume = (Integer) wdMessage.getValue();
        if (volumeButton != null) {
            volumeButton.setSelected(volume == 0);
        }
    }


    @Override
    public View getControllerView() {
        // The panel serves as its own controller view.
        return this;
    }

}
