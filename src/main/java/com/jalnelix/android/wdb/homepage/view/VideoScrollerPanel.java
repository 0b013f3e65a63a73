/*
 * Full-screen overlay for one video in a vertically scrolled feed. It sits over a VDPlayerView as
 * its IMediaPanel, showing play and seek controls, author, description, tags, goods, music and
 * material entries, and handling like, follow, comment, share and report actions. bindData fills
 * every section from a FeedVideoBean, and most handlers read that bean, so it must be bound before
 * the view is attached or clicked. Player state arrives through playStateListener and the seek
 * bar, both funnelled into updateProgress, which reschedules itself once per second while playing.
 * Play statistics build up in fields and are sent by commitPlayUt when the window hides after an
 * avatar tap, or when a video_flow_exposure message names this feed.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.Globals;
import com.fenvolin.compat.KDApplication;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.emojicontainer.util.EmoticonDisplayUtil;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.Page;
import com.jalnelix.android.lib.ut.core.manager.AppStatusManager;
import com.jalnelix.android.lib.vdplayer.IMediaPanel;
import com.jalnelix.android.lib.vdplayer.view.VDVideoView;
import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.helper.LoginHelper;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.tool.StringUtil;
import com.jalnelix.android.wdb.business.ui.FlowLayout;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.listener.ItemActionListener;
import com.jalnelix.android.wdb.homepage.model.FeedVideoBean;
import com.jalnelix.android.wdb.homepage.model.FeedVideoViewModel;
import com.jalnelix.android.wdb.homepage.model.SimpleResponse;
import com.jalnelix.android.wdb.homepage.request.CollectUserRequest;
import com.jalnelix.android.wdb.homepage.ui.VideoCommentFragment;
import com.jalnelix.android.wdb.homepage.ui.VideoDetailFragment;
import com.jalnelix.android.wdb.homepage.ui.VideoGoodsFragment;
import com.jalnelix.android.wdb.homepage.ui.VideoScrollerActivity;
import com.jalnelix.android.wdb.homepage.util.FavorUtil;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.jalnelix.android.wdb.homepage.util.ImageUtil2;
import com.jalnelix.android.wdb.homepage.util.LinkSpanUtil;
import com.jalnelix.android.wdb.homepage.util.TrackUtil;
import com.jalnelix.android.wdb.homepage.widget.DebouncedClickListener;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.jalnelix.android.wdb.share.bean.panel.ShareLinkPanelBean;
import com.jalnelix.android.wdb.share.bean.panel.SharePosterPanelBean;
import com.jalnelix.android.wdb.share.model.FeedDetailTemplateModel;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.login.WdLogin;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import melrelor.api3.HomeThorApi;
import melrelor.api3.ThorApiProvider;
import melrelor.feed2.GoodsAdapter;
import melrelor.links.ColorUrlSpan;

/**
 * Serves as the click listener for several of its own child views, dispatched by id in onClick,
 * and as the IMediaPanel through which the player host supplies the VDPlayerView and the
 * placeholder image.
 */
public class VideoScrollerPanel extends FrameLayout implements View.OnClickListener, IMediaPanel {

    /**
     * Fallback base for report(). It is used when the feed has no report URL of its own and the
     * config lookup comes back empty; the feed and author ids are then appended with '&'.
     */
    private static final String DEFAULT_REPORT_URL = "https://h5.shop.example/m/report-center/index.html#/?businessId=8";

    private ImageView playButton;
    private TextView positionText;
    private SeekBar progressSeekBar;
    private TextView durationText;
    private LinearLayout notifyLayout;
    private ImageView loadingIcon;
    private TextView notifyText;
    private LinearLayout bottomLayout;
    private VDPlayerView playerView;
    private SimpleDraweeView placeholderImage;
    private ViewGroup itemArea;

    private WdImageView userLogo;
    private WdImageView userLogoVibe;
    private FrameLayout collectShop;
    private ImageView collectAddIcon;
    private TextView collectText;
    private View collectShopBg;
    private ImageView collectedIcon;
    /**
     * Horizontal manager for the goods strip. scrollToFirstItem switches it to fast speed before
     * jumping to the start and smooth-scrolling across.
     */
    SmoothScrollLinearLayoutManager layoutManager;
    private ImageView shareButton;
    private VideoLikeView likeView;

    private InterruptRecyclerView itemRecyclerView;
    private FlowLayout tagFlowLayout;
    private ProgressBar videoProgressBar;
    private TextView buyAreaText;
    private TextView userNameText;
    private MoreTextView2 goodsNameText;
    private TextView tweetNumText;
    private View textArea;
    private TextView userCertifyText;
    private ImageView ovalView;
    private ImageView ovalView2;
    private TextView matchMarkText;
    private TextView matchNameText;
    private TextView approveTipText;
    //创作素材
    private View mediaCreateLayout;
    private TextView mediaCreateTypeNameText;
    private TextView mediaCreateTypeDescText;
    private WdImageView mediaCreateIcon;
    private WdImageView musicDiskView;
    /**
     * Spins the music disk. It is recreated on each bindMusic and is paused and resumed together
     * with musicLottieView by player state changes and by resumePlayback.
     */
    private ObjectAnimator musicRotateAnimator;
    private LottieAnimationView musicLottieView;
    private Uri placeholderUri;
    private Logger logger = LoggerFactory.getLogger("VideoScrollerPanel");
    /**
     * Pool the like guide picks from at random in bindLike. The chosen entry is kept in tweetText
     * and sent along with the praise and play reports.
     */
    private String[] tweetPhrases = new String[]{"针不戳", "整挺好", "太强了", "因缺斯汀", "绝绝子"};
    private Animation blinkAnimation;
    /**
     * showControls and hideControls always set controlsHidden and controlsShown as opposites, and
     * the panel starts with the controls hidden.
     */
    private boolean controlsHidden = true;
    private boolean controlsShown = false;
    /**
     * True while a finger is on the seek bar. hideControls returns early in that state, so the
     * controls cannot fade out in the middle of a drag.
     */
    private boolean touchingSeekBar = false;
    private int layoutRes = R.layout.wdb_homepage_video_panel;
    /**
     * 是否在拖动进度
     */
    private boolean draggingProgress = false;
    /**
     * Last seek bar progress, in the range 0 to 100. A drop while playing that the user did not
     * cause counts as one more loop in playCount.
     */
    private int lastProgress = 0;
    /**
     * Player position at the most recent transition into PLAYING. It is reported as startPlayTime.
     */
    private long startPlayPosition;
    private FeedVideoBean feedBean;
    /**
     * Duration snapshot taken on pause and refreshed by commitPlayUt, which is its only reader.
     */
    private long defaultDuration = -1;
    private String circleId;
    /**
     * Seek bar percentage captured when playback goes from PLAYING to PAUSE. commitPlayUt turns it
     * into milliseconds of the current loop.
     */
    private long seekPercent = 0;
    /**
     * Wall-clock time at which the current user pause began, or -1 when not paused. getPauseTime
     * folds it into totalPauseTime.
     */
    private long pauseStartTime = -1L;
    private long totalPauseTime = 0L;
    /**
     * Number of loops of the video, starting at 1. Any value of 2 or more suppresses the near-end
     * hint.
     */
    private int playCount = 1;
    private Map<String, String> extraParams;
    /**
     * 播放结束前3秒提示
     */
    private boolean endHintShown = false;
    /**
     * loading的闪烁动画
     */
    private boolean blinkStopped = true;
    /**
     * Milliseconds from SET_DATA_WITH_START to the first PLAYING state after it. Stays -1 until
     * that has been measured.
     */
    private long loadingTime = -1;
    /**
     * Set only by the wrapper constructor. findViews hands it to the goods strip's interrupt
     * helper, and onTouchEvent asks it not to intercept while the controls are shown.
     */
    private ViewGroup parentView;
    private boolean windowHidden = false;
    private long tweetCount;
    private int controlHideDelay = 7000;
    private String musicEffectId;

    /**
     * Uptime of the previous ACTION_UP, used to tell single taps from double taps. It is 0 only
     * before the first tap.
     */
    private long lastClickTime;
    /**
     * True when the latest tap stood alone, meaning it was the first tap ever or came after the
     * double-tap timeout. The delayed toggle posted in onTouchEvent acts only while it is still
     * true.
     */
    private boolean doubleTapped = false;
    private Fragment hostFragment;
    /**
     * Regions registered through addTouchArea. isTouchInside decides interception from the last
     * one that is enabled and visible.
     */
    private List<ViewGroup> touchAreas;

    public VideoScrollerPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoScrollerPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * parentView is assigned before initView runs, so findViews can pass it to the goods strip's
     * interrupt helper.
     */
    public VideoScrollerPanel(Context context, ViewGroup wrapper) {
        super(context);
        this.parentView = wrapper;
        initView();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Becoming visible starts a fresh viewing. The play-report counters reset, and if the
        // player was playing before a login prompt, the play button is clicked once to bring
        // playback back.
        if (visibility == VISIBLE) {
            pauseStartTime = -1L;
            totalPauseTime = 0L;
            seekPercent = 0L;
            playCount = 1;
            endHintShown = false;
            if (playWasSelected) {
                playButton.performClick();
                playWasSelected = false;
            }
            scrollToFirstItem();
        } else {
            // reportPending is set by onUserClicked, so leaving for the author's profile or live
            // room sends the play report once, after which the flag is cleared.
            if (reportPending) {
                commitPlayUt();
                reportPending = false;
            }
            windowHidden = false;
        }
        super.onWindowVisibilityChanged(visibility);
    }

    private void scrollToFirstItem() {
        // Runs only when there are more than two goods. With four items it jumps to index 0 at
        // fast speed, then one second later smooth-scrolls to index 3, sweeping the strip past
        // every card.
        if (layoutManager != null && feedBean != null && feedBean.getItemInfoList() != null && feedBean.getItemInfoList().size() > 2) {
            final int lastIndex = feedBean.getItemInfoList().size() - 1;
            layoutManager.setFastSpeed();
            itemRecyclerView.scrollToPosition(0);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutManager.smoothScrollToPosition(itemRecyclerView, null, lastIndex);
                }
            }, 1000);
        }
    }

    public FeedVideoBean getItemData() {
        return feedBean;
    }

    /**
     * 设置额外参数
     * @param extraParams
     */
    public void setParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    @Override
    public void error(String errorInfo, Throwable t) {
        onPlayError();
    }

    @Override
    public void setPlaceholderImage(Uri placeholderImageUri) {
        placeholderUri = placeholderImageUri;
        // A null URI clears the image. Otherwise the image is loaded sized to the full real screen
        // height and the screen width.
        if (placeholderImageUri == null) {
            placeholderImage.setImageURI("");
        } else {
            ImageUtil2.loadImageWithScaleType(placeholderImage, placeholderImageUri.toString(), HomeUiUtil.getRealScreenHeight(AppUtil.getAppContext()), HomeUiUtil.getScreenWidth(AppUtil.getAppContext()));
        }
    }

    @Override
    public void showPlaceholderImage() {
        if (placeholderImage.getVisibility() != VISIBLE) {
            placeholderImage.setVisibility(VISIBLE);
        }

    }

    @Override
    public void hidePlaceholderImage() {
    }


    private void hidePlaceholder() {
        if (placeholderImage.getVisibility() != GONE) {
            // Hides the cover 200 ms after the call rather than at once. updateProgress calls this
            // on every tick while playing, and the GONE check stops further posts once the cover
            // is hidden.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    placeholderImage.setVisibility(VideoScrollerPanel.GONE);
                }
            }, 200);
        }
    }

    @Override
    public void setDefaultDuration(long duration) {
    }

    @Override
    public VDPlayerView getPlayerView() {
        return playerView;
    }

    @Override
    public void setPlayerView(VDPlayerView playerView) {
        // The state listener moves with the view: it is removed from the old player before being
        // added to the new one, so the panel listens to one player at a time. updateProgress then
        // syncs the controls to the new player's state.
        if (this.playerView != null) {
            this.playerView.removeStateListener(playStateListener);
        }
        this.playerView = playerView;
        if (this.playerView != null) {
            this.playerView.addStateListener(playStateListener);
            updateProgress();
        }
    }

    @Override
    public View getControllerView() {
        return this;
    }

    @Override
    public Uri getPlaceholderImageUri() {
        return placeholderUri;
    }

    private void inflateLayout() {
        View.inflate(getContext(), layoutRes, this);
    }

    private void initView() {
        // WDMessager registration sits in finally, so the @WDSubscribe methods are registered even
        // if inflating or finding views throws. The exception still propagates to the caller.
        try {
            inflateLayout();
            findViews();
            initListeners();
        } finally {
            WDMessager.getInstance().register(this);
        }
    }

    void findViews() {
        positionText = ((TextView) findViewById(R.id.vd_play_txt_position));
        durationText = ((TextView) findViewById(R.id.vd_play_txt_duration));
        bottomLayout = ((LinearLayout) findViewById(R.id.vd_play_ll_bottom));
        progressSeekBar = ((SeekBar) findViewById(R.id.vd_play_seek_bar));
        notifyLayout = ((LinearLayout) findViewById(R.id.vd_play_ll_notify));
        notifyText = ((TextView) findViewById(R.id.vd_play_txt_notify_message));
        loadingIcon = ((ImageView) findViewById(R.id.vd_play_img_progress));
        playButton = ((ImageView) findViewById(R.id.vd_play_img_play));
        placeholderImage = findViewById(R.id.place_holder);
        itemArea = findViewById(R.id.item_area);
        userLogo = findViewById(R.id.user_logo);
        userLogoVibe = findViewById(R.id.user_logo_vibe);
        userNameText = findViewById(R.id.user_name);
        userNameText.setOnClickListener(this);
        goodsNameText = findViewById(R.id.goods_name);
        // Expanding the description shows a mask and limits the sixth-level ancestor, cast to
        // WdRecyclerView, to pulling from the end. Collapsing hides the mask and allows pulls in
        // both directions again.
        goodsNameText.setOnExpandStateChangeListener(new MoreTextView2.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(boolean collapsed) {
                if (collapsed) {
                    findViewById(R.id.mask).setVisibility(GONE);
                    ((WdRecyclerView) getParent().getParent().getParent().getParent().getParent().getParent()).setMode(WdPullToRefreshBase.Mode.BOTH);
                } else {
                    findViewById(R.id.mask).setVisibility(VISIBLE);
                    ((WdRecyclerView) getParent().getParent().getParent().getParent().getParent().getParent()).setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
                }
            }
        });
        shareButton = findViewById(R.id.share_btn);
        collectShop = findViewById(R.id.collect_shop);
        tweetNumText = findViewById(R.id.tweet_num);
        likeView = findViewById(R.id.tweet_btn);
        textArea = findViewById(R.id.text_area);
        userCertifyText = findViewById(R.id.user_certify);
        itemRecyclerView = findViewById(R.id.item_layout);
        itemRecyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        layoutManager = new SmoothScrollLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        itemRecyclerView.setLayoutManager(layoutManager);
        itemRecyclerView.getRollViewInterruptHelper().setInterruptRatio(0.9f);
        itemRecyclerView.getRollViewInterruptHelper().setParentView(parentView);
        tagFlowLayout = findViewById(R.id.tag_flow_layout);
        videoProgressBar = findViewById(R.id.video_progressbar);
        buyAreaText = findViewById(R.id.buy_area);
        collectAddIcon = collectShop.findViewById(R.id.collect_add);
        collectText = collectShop.findViewById(R.id.collect_text);
        collectShopBg = collectShop.findViewById(R.id.collect_shop_bg);
        collectedIcon = ((ImageView) collectShop.findViewById(R.id.video_collected));
        // Tapping the mask collapses the description and hides the mask itself.
        findViewById(R.id.mask).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsNameText.setCollapsed(true);
                findViewById(R.id.mask).setVisibility(GONE);
            }
        });
        ovalView = findViewById(R.id.oval);
        ovalView2 = findViewById(R.id.oval2);
        matchMarkText = findViewById(R.id.match_mark_tv);
        matchNameText = findViewById(R.id.match_name_tv);
        approveTipText = findViewById(R.id.user_approve_tip);
        mediaCreateLayout = findViewById(R.id.media_create_layout);
        mediaCreateTypeNameText = findViewById(R.id.media_create_type_name_tv);
        mediaCreateTypeDescText = findViewById(R.id.media_create_type_desc_tv);
        mediaCreateIcon = findViewById(R.id.media_create_icon);
        musicDiskView = findViewById(R.id.music_disk_iv);
        musicLottieView = findViewById(R.id.music_lottie_layout);
    }

    private void showLiveIndicator() {
        ovalView.setVisibility(VISIBLE);
        ovalView2.setVisibility(VISIBLE);
        findViewById(R.id.live_text).setVisibility(VISIBLE);
        collectShop.setVisibility(View.INVISIBLE);
        // Pulses ovalView forever in 800 ms cycles, fading from opaque to clear while growing to
        // 1.3 times its size. The follow button is hidden while the author is live.
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.3f);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.3f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(ovalView, pvhAlpha, pvhScaleX, pvhScaleY);
        objectAnimator.setDuration(800);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.start();
    }

    private void hideLiveIndicator() {
        ovalView.setVisibility(GONE);
        ovalView2.setVisibility(GONE);
        findViewById(R.id.live_text).setVisibility(INVISIBLE);
        // The follow button comes back only for authors not yet followed, so collected must
        // already be set when this runs, as it is in bindHeader.
        if (!collected) {
            collectShop.setVisibility(VISIBLE);
        }
    }

    void initListeners() {
        // Ignored until setPlayerView has supplied a player.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerView == null) {
                    return;
                }
                togglePlay();
            }
        });

        // Loading blink goes from full to zero alpha over 1.5 s and reverses forever. The
        // stopLoadingAnimation call right after it leaves the icon hidden and puts the blink flag
        // in its idle state.
        blinkAnimation = new AlphaAnimation(1f, 0f);
        blinkAnimation.setDuration(1500);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setInterpolator(new LinearInterpolator());

        stopLoadingAnimation();

        progressSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // Seeking stays disabled until playStateListener sees the player report isAfterPrepared.
        progressSeekBar.setEnabled(false);
        // Shared fader for the bottomLayout alpha. showControls and hideControls cancel it and
        // restart from the current alpha, so reversing in the middle of a fade continues from
        // where it was instead of jumping.
        fadeAnimator = new ValueAnimator();
        fadeAnimator.setDuration(300);
        fadeAnimator.addUpdateListener(alphaUpdateListener);
        collectShop.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        shareButton.setImageResource(R.drawable.wdb_homepage_ic_share_big);
        findViewById(R.id.comment_layout).setOnClickListener(this);
        findViewById(R.id.user_logo).setOnClickListener(this);
        // Flips the like state and stores it on the bean before the login check. If login is
        // needed, loginHandler applies the stored value later in place of this call.
        likeView.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View v) {
                favored = !favored;
                feedBean.setIsFavorVideo(favored);
                likeWithLogin(favored);
            }
        });
        commentNumText = findViewById(R.id.comment_num);
    }

    private Handler loginHandler;

    private void likeWithLogin(final boolean liked) {
        if (loginHandler == null) {
            // Created once and reused. On any message it applies the current favored value through
            // setTweeted.
            loginHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    setTweeted(favored);
                }
            };
        }
        // Remembers whether the player was playing before a possible login screen, so that
        // onWindowVisibilityChanged can click play again on return.
        playWasSelected = playButton.isSelected();
        boolean isLogin = LoginHelper.checkLogin(getContext(), loginHandler);
        if (isLogin) {
            setTweeted(liked);
        }
    }

    /**
     * Applies a like or an unlike. It animates the button, moves the count by one (12 becomes 13
     * or 11), tells the listener the new count, and sends the praise request and its tracking.
     */
    private void setTweeted(boolean tweeted) {
        likeView.setLikeStateAnimation(tweeted);
        if (tweeted) {
            tweetCount += 1;
            setTweetNum(tweetCount);
        } else {
            tweetCount -= 1;
            setTweetNum(tweetCount);
        }
        if (tweetedListener != null) {
            tweetedListener.onTweetStateChanged(itemPosition, tweeted, tweetCount);
        }

        reportPraise(tweeted, String.valueOf(feedBean.getFeedId()), authorId);
    }

    /**
     * 主动收藏
     */
    public void favorVideo() {
        // Can only add a like. When logged out it opens the login page, an already liked feed
        // returns at once, and otherwise it runs the same steps as setTweeted(true).
        if (!WdLogin.getInstance().isLogin()) {
            WdLogin.getInstance().jumpToLoginPage(getContext());
        } else {
            if (feedBean.getIsFavorVideo()) {
                return;
            }
            tweetCount += 1;
            setTweetNum(tweetCount);
            feedBean.setIsFavorVideo(true);
            favored = true;
            likeView.setLikeStateAnimation(favored);
            if (tweetedListener != null) {
                tweetedListener.onTweetStateChanged(itemPosition, favored, tweetCount);
            }
            reportPraise(favored, String.valueOf(feedBean.getFeedId()), authorId);
        }
    }

    /**
     * Sends praise or cancelPraise through FavorUtil with a null callback, then tracks
     * video_praise. The type field is 1 when the like button is in guide mode (mode 1) and 2
     * otherwise.
     */
    private void reportPraise(boolean tweeted, String feedId, String authorId) {
        FavorUtil.Params params = new FavorUtil.Params();
        params.feedId = feedId;
        params.userId = WdLogin.getInstance().getUserId();
        params.authorId = authorId;
        if (tweeted) {
            FavorUtil.getInstance().praise(params, null);
        } else {
            FavorUtil.getInstance().cancelPraise(params, null);
        }
        if (feedBean != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("praiseType", tweeted ? 1 : 0);
            map.put("videoId", feedBean.getVideoId());
            map.put("spoor", feedBean.getSpoor());
            map.put("feedId", feedBean.getFeedId());
            map.put("type", likeView.getLikeMode() == 1 ? 1 : 2);
            map.put("tagName", feedBean.getApproveTip());
            map.put("text", tweetText);
            WDUT.trackClickEvent("video_praise", map);
        }
    }

    /**
     * 关注作者
     */
    private void followAuthor() {
        // Follows the feed author. Success marks the panel as following and plays the collect
        // animation, while a failure or an unsuccessful response shows a toast. The click is
        // tracked right away, without waiting for the response.
        CollectUserRequest collectReq = new CollectUserRequest();
        collectReq.setFollowedUser(feedBean.getAuthorId());
        ThorApiProvider.getApi().collectUser(collectReq, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object object) {
                handleFollowResponse(status, (SimpleResponse) object);
            }

            @Override
            public void onFailure(ThorException e) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), e.getDescription());
            }

            public void handleFollowResponse(ThorStatus status, SimpleResponse simpleResponse) {
                if (simpleResponse != null && simpleResponse.success) {
                    onFollowSuccess();
                    ToastManager.appDefaultToast(Globals.getApplication(), "关注成功");
                } else {
                    ToastManager.appDefaultToast(Globals.getApplication(), "关注失败");
                }
            }
        });

        JSONObject body = new JSONObject();
        try {
            body.put("videoId", feedBean.getVideoId());
            body.put("spoor", feedBean.getSpoor());
            body.put("feedId", feedBean.getFeedId());
            body.put("authorId", feedBean.getAuthorId());
            body.put("actionName", "go_follow");
            body.put("followType", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("video_follow", body);

    }

    private void onFollowSuccess() {
        // Set at once so that onCollectShopClicked ignores further taps. The animation starts 300
        // ms later.
        collected = true;
        if (tweetedListener != null) {
            tweetedListener.onFollowed(itemPosition);
        }
        collectShop.postDelayed(new Runnable() {
            @Override
            public void run() {
                playCollectAnimation();
            }
        }, 300);
    }

    /**
     * Four 300 ms steps run one after another, 1.2 s in total. The plus icon slides 11 dp to the
     * right, the background shrinks from 40 dp to 18 dp wide, the icon turns -90 degrees, and then
     * it fades out.
     */
    private void playCollectAnimation() {
        collectText.setVisibility(GONE);
        ObjectAnimator addM2R = ObjectAnimator.ofFloat(collectAddIcon, "translationX", 0, AppUtil.DensityUtil.dip2px(getContext(), 11)).setDuration(300);
        ObjectAnimator addR2L = ObjectAnimator.ofFloat(collectAddIcon, "rotation", 0f, -90f).setDuration(300);
        ValueAnimator bgAnim = ValueAnimator.ofInt(AppUtil.DensityUtil.dip2px(getContext(), 40), AppUtil.DensityUtil.dip2px(getContext(), 18)).setDuration(300);
        bgAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Changing the width through layout params takes effect only after requestLayout,
                // so it is called on every frame.
                collectShopBg.getLayoutParams().width = (int) animation.getAnimatedValue();
                collectShopBg.requestLayout();
            }
        });
        ObjectAnimator addFade = ObjectAnimator.ofFloat(collectAddIcon, "alpha", 1f, 0f).setDuration(300);
        addFade.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onCollectAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(addM2R, bgAnim, addR2L, addFade);
        animatorSet.start();
    }

    private void onCollectAnimationEnd() {
        collectShopBg.setVisibility(GONE);
        collectText.setVisibility(GONE);
        collectAddIcon.setVisibility(GONE);
        collectedIcon.setVisibility(VISIBLE);
        // The followed checkmark stays for five seconds, then the whole button becomes invisible
        // while still keeping its space in the layout.
        collectShop.postDelayed(new Runnable() {
            @Override
            public void run() {
                collectShop.setVisibility(View.INVISIBLE);
            }
        }, 5000);
    }

    /**
     * Becomes false only when the user pauses through togglePlay. resumePlayback then refuses to
     * restart playback.
     */
    boolean userPlaying = true;

    /**
     * Three cases. If playing and complete, it seeks to 0 and closes any open pause. If playing,
     * it pauses and starts a pause timer. Otherwise it starts and closes the pause. The outcome is
     * passed as the auto-play flag to the player, which is cast to FullScreenVideo, so the player
     * must be of that type.
     */
    private void togglePlay() {
        userPlaying = true;
        if (playerView.isStarted() && !playerView.isPaused()) {
            if (playerView.isComplete()) {
                replay();
                getPauseTime();
            } else {
                pauseStartTime = System.currentTimeMillis();
                playerView.pause();
                userPlaying = false;
            }
        } else {
            playerView.start();
            getPauseTime();
        }
        ((FullScreenVideo) playerView).setAutoPlay2(userPlaying);
    }

    private boolean favored;
    private boolean collected;
    private String authorId;

    /**
     * Example: a pause at t=10 000 and a resume at t=13 500 adds 3 500 ms and resets
     * pauseStartTime to -1. A second call with no new pause in between changes nothing.
     */
    private long getPauseTime() {
        if (pauseStartTime < 0) {
            return totalPauseTime;
        } else {
            totalPauseTime += System.currentTimeMillis() - pauseStartTime;
            pauseStartTime = -1;
            return totalPauseTime;
        }
    }

    private void replay() {
        // The loading icon stays shown until the next updateProgress reflects the seek.
        showLoading();
        playerView.seekTo(0);
    }

    void setBottomAlpha(float alpha) {
        bottomLayout.setAlpha(alpha);
    }

    private void onPlayError() {

    }

    private void showCompleteHint() {
        // Shown when the player reports completion; the message text is cleared.
        loadingIcon.setVisibility(GONE);
        notifyLayout.setVisibility(VISIBLE);
        notifyText.setText("");
    }

    private void showLoading() {
        loadingIcon.setVisibility(VISIBLE);
        notifyLayout.setVisibility(GONE);
    }

    private void startLoadingAnimation() {
        // Does nothing while already blinking. Otherwise it starts the blink and makes the icon
        // opaque so the animation can be seen.
        if (blinkStopped) {
            return;
        }
        blinkStopped = true;
        loadingIcon.startAnimation(blinkAnimation);
        loadingIcon.setAlpha(1f);
    }

    private void stopLoadingAnimation() {
        // Does nothing when already idle. Otherwise it cancels the blink and hides the icon by
        // setting zero alpha.
        if (!blinkStopped) {
            return;
        }
        blinkStopped = false;
        loadingIcon.clearAnimation();
        loadingIcon.setAlpha(0f);
    }

    private VDVideoView.OnStateListener playStateListener = new VDVideoView.OnStateListener() {

        // Time of the last SET_DATA_WITH_START, used as the base for loadingTime.
        private long stateStartTime = -1;

        @Override
        public void beforeStateChange(VDVideoView.PlayStateParams oldState, VDVideoView.PlayStateParams newState) {
        }

        @Override
        public void onStateChange(VDVideoView.PlayStateParams oldState, VDVideoView.PlayStateParams newState) {
            // A new data source restarts the loading measurement.
            if (newState == VDVideoView.PlayStateParams.SET_DATA_WITH_START) {
                stateStartTime = System.currentTimeMillis();
                loadingTime = -1;
            }
            if (oldState == VDVideoView.PlayStateParams.PLAYING && newState == VDVideoView.PlayStateParams.PAUSE) {
                // On a pause, the duration and seek bar percentage are snapshotted for the play
                // report, and the music disk and Lottie view are frozen together.
                defaultDuration = playerView.getDuration();
                seekPercent = progressSeekBar.getProgress();

                if (musicRotateAnimator != null && musicLottieView != null) {
                    musicRotateAnimator.pause();
                    musicLottieView.cancelAnimation();
                    musicLottieView.pauseAnimation();
                }
            }
            updateProgress();
            if (newState == VDVideoView.PlayStateParams.PLAYING) {
                // The position of the latest PLAYING transition and the loading time of the first
                // one go into the play report.
                startPlayPosition = playerView.getCurrentPosition();
                // Only the first PLAYING state after a data set is timed, so resuming from a pause
                // does not overwrite the value. A start at 1 000 ms and a first play at 1 850 ms
                // gives 850.
                if (loadingTime < 0) {
                    loadingTime = System.currentTimeMillis() - stateStartTime;
                }
                if (musicRotateAnimator != null && musicLottieView != null) {
                    musicRotateAnimator.resume();
                    musicLottieView.resumeAnimation();

                }
            }
            // Seeking works only after preparation, so the bar is enabled exactly while
            // isAfterPrepared holds.
            if (playerView != null && playerView.isAfterPrepared()) {
                progressSeekBar.setEnabled(true);
            } else {
                progressSeekBar.setEnabled(false);
            }
        }

        @Override
        public void onBufferingStart() {
            updateProgress();
        }

        @Override
        public void onBufferingEnd() {
            updateProgress();
        }

        @Override
        public void onError(int errCode, int playState) {
            onPlayError();
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            //播放中进度自动回退，计为重新播放一次
            if (playerView.isPlaying() && !fromUser && progress < lastProgress) {
                // Progress falls on its own only when the video loops, for example from 98 back to
                // 1, so each such drop while playing counts one more play.
                playCount++;
            }
            lastProgress = progress;
            Log.e("onProgressChanged", "" + progress);
            // Unlocks the like guide once per feed. After passing 20 percent or 8 seconds,
            // hasAllowLikeTip is set and bindLike runs again so the guide can appear.
            if ((lastProgress > 20 || playerView.getCurrentPosition() >= 8000) && !feedBean.isHasAllowLikeTip()) {
                feedBean.setHasAllowLikeTip(true);
                Log.e("onProgressChanged", "allow like guide!");
                bindLike();
            }
            updateProgress();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // While dragging, positionText follows the thumb, the auto-hide is cancelled, and
            // hideControls is blocked until the finger lifts.
            draggingProgress = true;
            lastProgress = seekBar.getProgress();
            removeCallbacks(hideControlsTask);
            touchingSeekBar = true;
            if (feedBean != null) {
                Map<String, Object> map = new HashMap<String, Object>(2);
                map.put("videoId", feedBean.getVideoId());
                map.put("feedId", feedBean.getFeedId());
                WDUT.trackClickEvent("progress_bar", map);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            draggingProgress = false;
            lastProgress = seekBar.getProgress();
            if (playerView != null && playerView.getDuration() > 0) {
                // Maps percent to milliseconds: 40 on a 60 000 ms video seeks to 24 000. The seek
                // is skipped while the duration is unknown, meaning zero or less.
                playerView.seekTo(lastProgress * playerView.getDuration() / 100);
            }
            touchingSeekBar = false;
            // Restarts the 3.5 s auto-hide once the drag ends.
            scheduleHideControls();
        }
    };

    /**
     * Central refresh, called on state changes, buffering, seek bar changes and once a second
     * while playing. Every value shown comes from the player's current state.
     */
    private void updateProgress() {
        if (playerView == null) {
            return;
        }
        // Completion is checked before started, so a finished video shows the completion hint
        // instead of the loading icon.
        if (playerView.isComplete()) {
            showCompleteHint();
        } else if (playerView.isStarted()) {
            showLoading();
        }
        if (playerView.isPreparing() || playerView.isBuffering()) {
            startLoadingAnimation();
        } else {
            stopLoadingAnimation();
        }
        // The play button is selected only while actually playing. likeWithLogin saves this state
        // and onWindowVisibilityChanged uses it to restore playback.
        if (playerView.isStarted() && !playerView.isPaused() && !playerView.isComplete()) {
            playButton.setSelected(true);
        } else {
            playButton.setSelected(false);
        }
        long duration = playerView.getDuration();
        // After completion the position is forced to the duration, so both bars read 100 percent.
        long position = playerView.isComplete() ? duration : playerView.getCurrentPosition();

        // Progress as a percentage: 4 500 of 9 000 ms gives 50. A zero duration shows 0 instead of
        // dividing.
        videoProgressBar.setProgress(duration == 0 ? 0 : (int) (position * 100 / duration));
        // Fires once per showing, and only on the first play. With a 15 000 ms duration and the
        // position at 12 500, the gap is 2 500, under 3 000, so the listener gets 2500 and
        // endHintShown blocks any repeat.
        if (!endHintShown && tweetedListener != null && duration > 0) {
            final long gap = duration - position;
            if (gap < 3000 && playCount < 2) {
                tweetedListener.onPlayNearEnd((int) gap);
                endHintShown = true;
            }
        }
        durationText.setText(formatTime(duration));
        // While dragging, the position text follows the thumb: progress 25 on an 80 000 ms video
        // shows 00:20.
        if (!draggingProgress) {
            //如果没有在拖动进度就展示实时位置
            positionText.setText(formatTime(position));
            progressSeekBar.setProgress(duration != 0 ? (int) (position * 100 / duration) : 0);
        } else {
            //如果在拖动进度就展示拖动到的位置
            positionText.setText(formatTime(lastProgress * duration / 100));
        }
        if (playerView.isPlaying()) {
            hidePlaceholder();
            removeCallbacks(refreshTask);
            // Aligns the next refresh with the next whole second of playback: at 12 345 ms the
            // delay is 655 ms. Removing the task first keeps a single refresh pending.
            postDelayed(refreshTask, 1000 - position % 1000);
        } else if (!playerView.isStarted()) {
            // Before playback starts, the cover image stays shown.
            showPlaceholderImage();
        }
    }


    public ViewGroup getItemLayout() {
        return itemArea;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts only while the controls are hidden and the touch falls outside the last
        // visible touch area, as decided by isTouchInside. With no areas registered, nothing is
        // intercepted.
        return !controlsShown && isTouchInside(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        logger.d("onTouchEvent:" + event.getAction());
        // Each ACTION_UP posts a toggle to run after the double-tap timeout. A second tap within
        // the timeout sets doubleTapped to false, so both pending toggles see that and do nothing.
        // A tap after the timeout keeps it true, and its toggle runs.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (lastClickTime == 0) {
                lastClickTime = SystemClock.elapsedRealtime();
                logger.d("current preClickTime(0):" + lastClickTime);
                doubleTapped = true;
            } else {
                long travel = SystemClock.elapsedRealtime() - lastClickTime;

                logger.d("travel:" + travel);
                doubleTapped = travel > ViewConfiguration.getDoubleTapTimeout();
                lastClickTime = SystemClock.elapsedRealtime();
                logger.d("current preClickTime:" + lastClickTime);
            }
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!doubleTapped) {
                        return;
                    }
                    if (controlsShown) {
                        if (VideoScrollerPanel.this.playerView != null) {
                            hideControls();
                        }
                    } else {
                        showControls();
                        scheduleHideControls();
                    }
                }
            }, ViewConfiguration.getDoubleTapTimeout());
        }
        // While the controls are shown, the wrapper is told not to intercept down and move events,
        // so those gestures stay with this panel.
        if ((event.getAction() == MotionEvent.ACTION_DOWN | event.getAction() == MotionEvent.ACTION_MOVE) && controlsShown) {
            parentView.requestDisallowInterceptTouchEvent(true);
        }
        // Consumes every event, so the ACTION_UP always arrives here.
        return true;
    }

    private boolean isTouchInside(MotionEvent event) {
        float tx = event.getX();
        float ty = event.getY();
        // With no registered areas this returns false, meaning no interception.
        if (HomeUiUtil.isCollectionEmpty(touchAreas)) {
            return false;
        }
        //只以最后一个可见区域的结果为准
        boolean inside = false;
        for (ViewGroup touchArea : touchAreas) {
            if (!touchArea.isEnabled() || touchArea.getVisibility() != View.VISIBLE) {
                continue;
            }
            // Only the last enabled, visible area decides. A touch at x=50 that lies inside an
            // earlier area but outside the last one still leaves inside false, so the panel
            // intercepts.
            inside = tx >= touchArea.getLeft() && tx <= touchArea.getRight() && ty >= touchArea.getTop() && ty <= touchArea.getBottom();
        }
        return !inside;
    }

    public void addTouchArea(ViewGroup view) {
        // Only views that are visible at registration are added. Duplicates are kept, and later
        // visibility changes are handled by the check in isTouchInside.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            if (touchAreas == null) {
                touchAreas = new ArrayList<>();
            }
            touchAreas.add(view);
        }
    }

    private void scheduleHideControls() {
        // Schedules only while the controls are showing, replacing any pending hide with one 3.5 s
        // from now.
        if (!controlsHidden) {
            removeCallbacks(hideControlsTask);
            postDelayed(hideControlsTask, 3500);
        }
    }

    private void hideControls() {
        // Refuses while the seek bar is being held; onStopTrackingTouch schedules the hide again
        // afterwards.
        if (touchingSeekBar) {
            return;
        }
        controlsHidden = true;
        controlsShown = false;
        float startAlpha = bottomLayout.getAlpha();
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator.setFloatValues(startAlpha, 0f);
            fadeAnimator.start();
        }
        // The goods area takes the controls' place: it is shown when the controls hide and hidden
        // when they show.
        itemArea.setVisibility(VISIBLE);
        playButton.setVisibility(GONE);
    }


    private void showControls() {
        controlsShown = true;
        controlsHidden = false;
        playButton.setVisibility(VISIBLE);
        removeCallbacks(hideControlsTask);
        bottomLayout.setVisibility(VISIBLE);
        float startAlpha = bottomLayout.getAlpha();
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator.setFloatValues(startAlpha, 1.0f);
            fadeAnimator.start();
        }
        itemArea.setVisibility(GONE);
    }

    /**
     * Minutes and seconds with two-digit padding: 125 000 ms gives 02:05. Negative input shows
     * 00:00, and from 100 minutes on the minutes take more than two digits.
     */
    private String formatTime(long milliseconds) {
        if (milliseconds < 0) {
            milliseconds = 0;
        }
        return String.format(Locale.getDefault(), "%02d:%02d",
                milliseconds / (60 * 1000),
                (milliseconds / 1000) % 60);
    }


    private ValueAnimator.AnimatorUpdateListener alphaUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float alpha = (float) animation.getAnimatedValue();
            setBottomAlpha(alpha);
        }
    };

    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * Runs followAuthor on the main thread whenever it receives a message. onCollectShopClicked
     * hands it to LoginHelper.checkLogin.
     */
    private Handler followHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            followAuthor();
        }
    };

    private ValueAnimator fadeAnimator;
    /**
     * Feed position passed to the ItemActionListener callbacks.
     */
    private int itemPosition;
    /**
     * Like guide phrase chosen in bindLike, or empty. It is sent with the praise and play reports.
     */
    private String tweetText = "";
    private CommonDialog deleteDialog;

    /**
     * Alternates two buy-area backgrounds every 300 ms using what 0 and 1. Each message posts the
     * other, so the cycle keeps going until bindItems or onDetachedFromWindow removes its
     * messages.
     */
    private Handler buyBlinkHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                buyAreaText.setBackgroundResource(R.drawable.wdb_homepage_icon_video_buy2);
                buyBlinkHandler.sendEmptyMessageDelayed(1, 300);
            } else if (msg.what == 1) {
                buyAreaText.setBackgroundResource(R.drawable.wdb_homepage_icon_video_buy1);
                buyBlinkHandler.sendEmptyMessageDelayed(0, 300);
            }
        }
    };

    /**
     * 绑定数据，渲染内容，上报曝光UT事件
     *
     * @param position 视频的位置
     * @param data     视频数据
     */
    public void bindData(int position, final FeedVideoBean data) {
        if (data == null) {
            return;
        }
        // Per-feed state is set before the bind calls run; feedBean in particular must be assigned
        // first, because each of them reads it.
        itemPosition = position;
        textArea.setTranslationY(0);
        feedBean = data;
        tweetCount = data.getFavorCount();
        authorId = data.getAuthorId();
        bindApproveTip();
        bindMatch();
        bindAuthor();
        bindDescription();
        bindItems();
        // bindTags clears circleId and sets it again from the tags, which is why the match
        // exposure below runs after all the bind calls.
        bindTags();
        bindStats();
        bindMaterial();
        bindMusic();
        // bindMatch has just set the match layout's visibility. go_vote exposure is sent only when
        // it is visible, with circleId taken from bindTags.
        if (findViewById(R.id.match_layout).getVisibility() == VISIBLE && feedBean != null) {
            HashMap<String, String> exposeMap = new NullMap<>(4);
            exposeMap.put("circleId", circleId);
            exposeMap.put("feedId", String.valueOf(feedBean.getFeedId()));
            exposeMap.put("videoId", feedBean.getVideoId());
            exposeMap.put("authorId", String.valueOf(feedBean.getAuthorId()));
            WDUT.trackExposure(exposeMap, "video_flow", "go_vote");
        }
    }

    public void bindMusic() {
        FeedVideoBean.MaterialResInfo musicMaterial = feedBean.getMusicMaterial();
        // The music entry shows only when there is a base material. Otherwise the disk is hidden
        // and musicEffectId is cleared, so onPauseVideoFromOuter ignores any notices.
        if (musicMaterial != null && musicMaterial.getBaseMaterial() != null) {
            musicDiskView.setVisibility(VISIBLE);
            musicDiskView.load(musicMaterial.getBaseMaterial().getIcon());
            musicDiskView.setRoundAsCircle(0, 0);
            // The previous rotation is cancelled before being replaced, so a rebound panel does
            // not keep two animators on the disk. One full turn takes 9 s.
            if (musicRotateAnimator != null) {
                musicRotateAnimator.cancel();
            }
            musicRotateAnimator = ObjectAnimator.ofFloat(musicDiskView, "rotation", 0, 360);
            musicRotateAnimator.setDuration(9000);
            musicRotateAnimator.setRepeatCount(Animation.INFINITE);
            musicRotateAnimator.start();
            musicEffectId = String.valueOf(musicMaterial.getBaseMaterial().effectId);
            musicDiskView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedVideoBean.MaterialResInfo musicMaterial = feedBean.getMusicMaterial();
                    if (musicMaterial == null) {
                        return;
                    }
                    String data = JSONObject.toJSONString(musicMaterial);
                    if (TextUtils.isEmpty(data)) {
                        return;
                    }
                    Uri.Builder builder = Uri.parse("weidianbuyer://wdb/dynamic/media_create_guide?transitionType=3&animated=false").buildUpon();
                    builder.appendQueryParameter("feedId", String.valueOf(feedBean.getFeedId()));
                    builder.appendQueryParameter("templateData", data);
                    builder.appendQueryParameter("transitionType", "3");
                    builder.appendQueryParameter("animated", "false");
                    builder.appendQueryParameter("transparent", "1");
                    // Opens the media create guide from hostFragment with request code 4000,
                    // passing the music material as JSON in templateData.
                    Nav.from(hostFragment).forResult(4000).toUri(builder.build());
                    // Errors while building the tracking data, such as missing type info, are
                    // caught, so they cannot undo the navigation that has already happened.
                    try {
                        Map<String, Object> map = new HashMap<>();
                        map.put("materialId", musicMaterial.getBaseMaterial().getEffectId());
                        map.put("typeId", musicMaterial.getMaterialTypeInfo().getLong("materialTypeId"));
                        map.put("feedId", feedBean.getFeedId());
                        map.put("typeName", musicMaterial.getMaterialTypeInfo().getString("materialTypeName"));
                        map.put("materialName", musicMaterial.getBaseMaterial().getTitle());
                        map.put("position", "1");
                        WDUT.trackClickEvent("musicEnter", map);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            HashMap<String, String> music = new HashMap<>();
            music.put("materialId", String.valueOf(musicMaterial.getBaseMaterial().getEffectId()));
            if (musicMaterial.getMaterialTypeInfo() != null) {
                music.put("typeId", String.valueOf(musicMaterial.getMaterialTypeInfo().getInteger("materialTypeId")));
                music.put("typeName", musicMaterial.getMaterialTypeInfo().getString("materialTypeName"));
            }
            music.put("desc", musicMaterial.getBaseMaterial().getTitle());
            music.put("feedId", String.valueOf(feedBean.getFeedId()));
            WDUT.trackExposure(music, "video_flow", "musicEnter");

            musicLottieView = findViewById(R.id.music_lottie_layout);
            musicLottieView.setAnimation("video_music_animation.json");
            musicLottieView.setRepeatCount(Animation.INFINITE);
            // Listeners are cleared before adding one, so rebinding does not stack them. From the
            // second loop on, playback restarts at frame 48.
            musicLottieView.removeAllAnimatorListeners();
            musicLottieView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    musicLottieView.setMinFrame(48);
                }
            });
            musicLottieView.playAnimation();
        } else {
            musicDiskView.setVisibility(GONE);
            musicEffectId = null;
        }
    }

    private void bindMaterial() {
        List<FeedVideoBean.MaterialResInfo> list = feedBean.getSameMaterialResList();
        // Only the first entry of the same-material list is used. An empty list, or a material
        // without a title, hides the entry.
        if (list == null || list.size() == 0) {
            mediaCreateLayout.setVisibility(GONE);
            return;
        }
        final FeedVideoBean.MaterialResInfo materialInfo = list.get(0);
        final FeedVideoBean.BaseMaterial baseMaterial = materialInfo.getBaseMaterial();
        final JSONObject typeInfo = materialInfo.getMaterialTypeInfo();
        final JSONObject sameInfo = materialInfo.getSameInfo();
        if (baseMaterial == null || TextUtils.isEmpty(baseMaterial.getTitle())) {
            mediaCreateLayout.setVisibility(GONE);
            return;
        }
        if (typeInfo != null) {
            mediaCreateIcon.load(typeInfo.getString("icon"));
            mediaCreateTypeNameText.setText(typeInfo.getString("materialTypeName"));
        } else {
            mediaCreateTypeNameText.setText("");
        }
        mediaCreateTypeDescText.setText(baseMaterial.getTitle());
        mediaCreateLayout.setVisibility(VISIBLE);
        mediaCreateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Material type 12 with a jumpUrl opens that URL directly. Every other case opens
                // the media create guide with the material as JSON, here without a request code.
                if (typeInfo != null && typeInfo.getInteger("materialTypeId") == 12 && !TextUtils.isEmpty(sameInfo.getString("jumpUrl"))){
                    Nav.from(v.getContext()).toUri(sameInfo.getString("jumpUrl"));
                } else {
                    String data = JSONObject.toJSONString(materialInfo);
                    if (TextUtils.isEmpty(data)) {
                        return;
                    }
                    Uri.Builder builder = Uri.parse("weidianbuyer://wdb/dynamic/media_create_guide?transitionType=3&animated=false").buildUpon();
                    builder.appendQueryParameter("feedId", String.valueOf(feedBean.getFeedId()));
                    builder.appendQueryParameter("templateData", data);
                    builder.appendQueryParameter("transitionType", "3");
                    builder.appendQueryParameter("animated", "false");
                    builder.appendQueryParameter("transparent", "1");
                    Nav.from(hostFragment).toUri(builder.build());
                }
                Map<String, Object> map = new HashMap<>();
                map.put("materialId", baseMaterial.getEffectId());
                if (typeInfo != null) {
                    map.put("typeId", typeInfo.getInteger("materialTypeId"));
                }
                map.put("feedId", feedBean.getFeedId());
                map.put("typeName", typeInfo != null ? typeInfo.getString("materialTypeName") : null);
                map.put("desc", baseMaterial.getTitle());
                WDUT.trackClickEvent("material_enter", map);
            }
        });
        HashMap<String, String> music = new HashMap<>();
        music.put("materialId", String.valueOf(baseMaterial.getEffectId()));
        if (typeInfo != null) {
            music.put("typeId", String.valueOf(typeInfo.getInteger("materialTypeId")));
            music.put("typeName", typeInfo.getString("materialTypeName"));
        }
        music.put("feedId", String.valueOf(feedBean.getFeedId()));
        music.put("desc", baseMaterial.getTitle());
        WDUT.trackExposure(music, "video_flow", "material_enter");
    }

    private void bindApproveTip() {
        // Shown only when the tip text is non-empty and canShowCompareBucket allows it.
        if (feedBean == null || TextUtils.isEmpty(feedBean.getApproveTip())) {
            approveTipText.setVisibility(GONE);
            return;
        }
        if (feedBean.canShowCompareBucket()) {
            approveTipText.setText(feedBean.getApproveTip());
            approveTipText.setVisibility(VISIBLE);
        } else {
            approveTipText.setVisibility(GONE);
        }
    }

    private void bindMatch() {
        if (feedBean == null) {
            findViewById(R.id.match_layout).setVisibility(GONE);
            return;
        }
        if (feedBean.getMatchInfo() == null) {
            findViewById(R.id.match_layout).setVisibility(GONE);
            return;
        }
        // Types 1 and 2 share one look with a vote icon and a blue background, while type 3 uses a
        // different background with no icon. Any other type changes nothing here.
        switch (feedBean.getMatchInfo().getMatchType()) {
            case 2:
            case 1:
                matchMarkText.setText("投票");
                matchMarkText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.wdb_homepage_icon_vote_white), null, null, null);
                matchMarkText.setBackground(getResources().getDrawable(R.drawable.wdb_homepage_bg_tag_blue));
                matchNameText.setText(feedBean.getMatchInfo().getMatchName());
                findViewById(R.id.match_layout).setVisibility(VISIBLE);
                findViewById(R.id.match_layout).setOnClickListener(this);
                break;
            case 3:
                matchMarkText.setText("");
                matchMarkText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                matchMarkText.setBackground(getResources().getDrawable(R.drawable.wdb_homepage_icon_pk_tag));
                matchNameText.setText(feedBean.getMatchInfo().getMatchName());
                findViewById(R.id.match_layout).setVisibility(VISIBLE);
                findViewById(R.id.match_layout).setOnClickListener(this);
                break;
        }
    }

    private void bindAuthor() {
        if (feedBean == null) {
            return;
        }
        if (!TextUtils.isEmpty(feedBean.getNickName())) {
            userNameText.setText(String.format("@%s", feedBean.getNickName()));
        }
        //认证信息
        if (TextUtils.isEmpty(feedBean.getAuthorCertify())) {
            userCertifyText.setVisibility(GONE);
        } else {
            userCertifyText.setText(feedBean.getAuthorCertify());
            userCertifyText.setVisibility(VISIBLE);
        }
    }

    String stripUid(String desc) {
        if (TextUtils.isEmpty(desc)) {
            return desc;
        }
        desc = desc.replaceAll("<uid>@", "@").replaceAll("\\[[a-zA-Z0-9]+\\]<uid>", "");
        return desc;
    }

    private void bindDescription() {
        if (feedBean == null) {
            return;
        }
        if (!TextUtils.isEmpty(feedBean.getFeedDescription())) {
            // URLs become blue link spans. Spans made by createPlainSpan are white and not
            // underlined, and clicking them does nothing.
            CharSequence linkifyText = LinkSpanUtil.linkify(stripUid(feedBean.getFeedDescription()), "网页链接", new LinkSpanUtil.SpanFactory() {
                @Override
                public ClickableSpan createLinkSpan(String url) {
                    return new ColorUrlSpan(url, Color.parseColor("#4A90E2"), "", false);
                }

                @Override
                public ClickableSpan createPlainSpan() {
                    return new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(Color.WHITE);
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                        }
                    };
                }
            });
            SpannableString spannableString;
            // Emoji codes are replaced with 18 dp images only when present; either way the result
            // is a SpannableString.
            if (EmoticonDisplayUtil.Companion.hasEmojiContent(AppUtil.getAppContext(), linkifyText)) {
                spannableString = EmoticonDisplayUtil.Companion.getEmoticonContent(AppUtil.getAppContext(), linkifyText, 0, AppUtil.DensityUtil.dip2px(getContext(), 18));
            } else {
                spannableString = new SpannableString(linkifyText);
            }
            goodsNameText.setText(spannableString);
            goodsNameText.setVisibility(VISIBLE);
            // Every bind starts with the description collapsed.
            goodsNameText.setCollapsed(true);
        } else {
            goodsNameText.setVisibility(GONE);
        }
    }

    private void bindTags() {
        // Cleared first, so a feed without a circle tag does not keep the previous feed's circle.
        circleId = null;
        if (feedBean.getTagList() == null || feedBean.getTagList().size() == 0) {
            tagFlowLayout.setVisibility(GONE);
            return;
        }
        tagFlowLayout.removeAllViews();
        List<FeedVideoBean.TagList> tagList = feedBean.getTagList();
        // At most two tags are shown, and circleId ends up as the id of the last type "1" tag
        // among them.
        if (tagList.size() > 2) {
            tagList = tagList.subList(0, 2);
        }
        for (final FeedVideoBean.TagList tagInfo : tagList) {
            TextView tagView = createTagView(tagInfo);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tagFlowLayout.addView(tagView, layoutParams);
        }
        tagFlowLayout.setVisibility(VISIBLE);
    }

    private void bindItems() {
        if (feedBean == null) {
            return;
        }
        if (feedBean.getItemInfoList() != null && feedBean.getItemInfoList().size() > 0) {
            // A new adapter is made on each bind and given the bean, host fragment and player
            // current at this moment.
            GoodsAdapter adapter = new GoodsAdapter();
            adapter.addItems(feedBean.getItemInfoList());
            adapter.setData(feedBean, hostFragment, playerView);
            itemRecyclerView.setAdapter(adapter);
            itemRecyclerView.setVisibility(VISIBLE);
            buyAreaText.setVisibility(VISIBLE);
            findViewById(R.id.bottom_layout).setVisibility(VISIBLE);
            buyAreaText.setOnClickListener(this);
            // The buy button text is the number of goods.
            buyAreaText.setText(String.valueOf(feedBean.getItemInfoList().size()));
            AppUtil.setTypeface(1, buyAreaText);
            // Any earlier blink cycle is cleared, and a new one starts 100 ms later after clearing
            // again, so only one message chain runs.
            buyBlinkHandler.removeCallbacksAndMessages(null);
            buyAreaText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    buyBlinkHandler.removeCallbacksAndMessages(null);
                    buyBlinkHandler.sendEmptyMessage(0);
                }
            }, 100);
            scrollToFirstItem();

        } else {
            buyBlinkHandler.removeCallbacksAndMessages(null);
            itemRecyclerView.setVisibility(GONE);
            buyAreaText.setVisibility(GONE);
            findViewById(R.id.bottom_layout).setVisibility(GONE);
        }
    }

    private void bindStats() {
        bindHeader();
        bindLike();
        setCommentCount(feedBean.getCommentCount());
        bindShare();
    }

    private void bindHeader() {
        if (feedBean == null) {
            return;
        }
        userLogo.load(feedBean.getHeadUrl());
        // The author's own feeds count as already followed, so the follow button never appears on
        // them.
        collected = feedBean.getIsCollected();
        if (isSelfAuthor(feedBean.getAuthorId())) {
            collected = true;
        }
        if (collected) {
            collectShop.setVisibility(View.INVISIBLE);
        } else {
            collectShop.setVisibility(VISIBLE);
            collectedIcon.setVisibility(GONE);
        }
        // A live URL shows the live ring in place of the follow button. Otherwise a vibe image is
        // loaded when the vibe type parses to 126 and has an image.
        if (!TextUtils.isEmpty(feedBean.getLiveUrl())) {
            showLiveIndicator();
        } else {
            hideLiveIndicator();
            FeedVideoBean.VibeInfo vibeInfo = feedBean.getVibe();
            if (vibeInfo != null && Integer.parseInt(vibeInfo.getType()) == 126) {
                if (!TextUtils.isEmpty(vibeInfo.getImg())) {
                    userLogoVibe.load(vibeInfo.getImg());
                }
            }
        }
    }

    /**
     * Returns false for an empty id or when logged out; otherwise it compares the id with the
     * logged-in user's id.
     */
    private boolean isSelfAuthor(String authorId) {
        if (TextUtils.isEmpty(authorId)) {
            return false;
        }
        if (!WdLogin.getInstance().isLogin()) {
            return false;
        }
        return authorId.equals(WdLogin.getInstance().getUserId());
    }

    private void bindLike() {
        if (feedBean == null) {
            return;
        }
        favored = feedBean.getIsFavorVideo();
        // Guide mode needs three things: the feed allows it, the feed is not liked yet, and the
        // progress unlock in onProgressChanged has happened. The phrase index comes from nextInt
        // over the pool size.
        if (feedBean.canShowTweetGuide() && !favored && feedBean.isHasAllowLikeTip()) {
            long seed = Math.round(Math.random());
            SecureRandom random = new SecureRandom();
            random.setSeed(seed);
            int rand = random.nextInt(tweetPhrases.length);
            tweetText = tweetPhrases[rand % tweetPhrases.length];
            tweetNumText.setText(tweetText);
            likeView.setLikeMode(1);
            likeView.playLoop();
        } else {
            // Normal mode shows the stored like state and the count.
            likeView.setLikeMode(0);
            likeView.setLikeState(favored);
            setTweetNum(feedBean.getFavorCount());
        }
    }

    private void bindShare() {
        if (feedBean == null) {
            return;
        }
        // The share button is visible when there is a share URL, or when the status is neither 1
        // nor 4.
        if (!TextUtils.isEmpty(feedBean.getShareUrl()) || (feedBean.getStatus() != 1 && feedBean.getStatus() != 4)) {
            shareButton.setVisibility(View.VISIBLE);
            findViewById(R.id.share_layout).setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
            findViewById(R.id.share_layout).setVisibility(View.GONE);
        }
        // Ten seconds after each bind, unless share has been clicked, the icon switches and pulses
        // once. Removing the callback first cancels an earlier timer on this button.
        shareButton.removeCallbacks(shareHintTask);
        shareButton.postDelayed(shareHintTask, 10 * 1000);
    }

    private Runnable shareHintTask = new Runnable() {
        @Override
        public void run() {
            if (shareClicked) {
                return;
            }
            playShareHint();
        }
    };

    /**
     * Set by onUserClicked. onWindowVisibilityChanged sends the play report when the window hides
     * and then clears it.
     */
    boolean reportPending = false;

    private void playShareHint() {
        shareButton.setImageResource(R.drawable.wdb_homepage_icon_video_wx);
        // Pulses from 0.8 to 1.2 and back to 1 times the size on both axes over 300 ms.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(shareButton, "scaleX", 0.8f, 1.2f, 1.f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(shareButton, "scaleY", 0.8f, 1.2f, 1.f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator1).with(animator2);
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    public void setCommentCount(long comments) {
        // Zero or a negative count shows the text label instead of a number.
        if (comments > 0) {
            commentNumText.setText(String.valueOf(comments));
        } else {
            commentNumText.setText("评论");
        }
    }

    private TextView commentNumText;

    public void resumePlayback() {
        // Does nothing after a user pause, so lifecycle resumes do not override it. The music
        // animations resume together with the video.
        if (!userPlaying) {
            return;
        }
        playerView.start();
        if (musicRotateAnimator != null && musicLottieView != null) {
            musicRotateAnimator.resume();
            musicLottieView.resumeAnimation();
        }
    }

    private BroadcastReceiver screenReceiver = new ScreenStateReceiver();

    private BroadcastReceiver lifeCycleReceiver = new LifeCycleReceiver();

    private class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen off pauses playback. Unlock restarts it only if the app is in the foreground
            // and the top activity is VideoScrollerActivity. Screen on is ignored.
            if (intent.getAction() == null) {
                return;
            }
            Log.e("DeviceStatusChange", intent.getAction());
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                // do nothing

            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                if (playerView != null) {
                    playerView.pause();
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                if (AppStatusManager.getInstance().isApplicationForeground()) {
                    Activity top = getTopActivity();
                    if (top instanceof VideoScrollerActivity) {
                        playerView.start();
                    }
                }
            }
        }
    }

    private class LifeCycleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A life_status of true means the app paused. false resumes through resumePlayback
            // when VideoScrollerActivity is on top, which still respects a user pause.
            boolean paused = intent.getBooleanExtra("life_status", false);
            if (paused) {
                playerView.pause();
            } else {
                Activity top = getTopActivity();
                if (top instanceof VideoScrollerActivity) {
                    resumePlayback();
                }
            }
        }
    }

    /**
     * Returns null if the application is not a KDApplication or if the lookup throws; callers'
     * instanceof checks then fail.
     */
    private static Activity getTopActivity() {
        try {
            Application application = Globals.getApplication();
            if (application instanceof KDApplication) {
                return ((KDApplication) application).getTopicActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private TextView createTagView(final FeedVideoBean.TagList tagInfo) {
        TextView textView = new TextView(getContext());
        textView.setText(tagInfo.getTagName());
        textView.setVisibility(VISIBLE);
        // Circle tags (type "1") store their id in circleId and get the circle icon; all other
        // tags get the tag icon.
        if ("1".equals(tagInfo.getTagType())) {
            circleId = tagInfo.getTagId();
        }
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Circle taps track click_circle with circleId, other tags track click_topic with
                // the tag name, and both then open the tag URL.
                if ("1".equals(tagInfo.getTagType())) {
                    if (feedBean != null) {
                        Map<String, Object> map = new HashMap<String, Object>(3);
                        map.put("videoId", feedBean.getVideoId());
                        map.put("feedId", feedBean.getFeedId());
                        map.put("authorId", feedBean.getAuthorId());
                        map.put("circleId", circleId);
                        WDUT.trackClickEvent("click_circle", map);
                    }
                } else {
                    if (feedBean != null) {
                        Map<String, Object> map = new HashMap<String, Object>(3);
                        map.put("videoId", feedBean.getVideoId());
                        map.put("feedId", feedBean.getFeedId());
                        map.put("tag", tagInfo.getTagName());
                        WDUT.trackClickEvent("click_topic", map);
                    }
                }
                Nav.from(v.getContext()).toUri(tagInfo.getTagUrl());
            }
        });
        textView.setBackground(getResources().getDrawable(R.drawable.wdb_homepage_bg_round13_99333333));
        textView.setTextSize(12f);
        textView.setTextColor(Color.WHITE);
        textView.setMaxLines(10);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setCompoundDrawablePadding(AppUtil.DensityUtil.dip2px(getContext(), 3));
        if ("1".equals(tagInfo.getTagType())) {
            Drawable cirDra = getResources().getDrawable(R.drawable.wdb_homepage_icon_circle);
            // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
            // drawable's intrinsic size.
            cirDra.setBounds(0, 0, cirDra.getIntrinsicWidth(), cirDra.getIntrinsicHeight());
            textView.setCompoundDrawables(cirDra, null, null, null);
        } else {
            Drawable cirDra = getResources().getDrawable(R.drawable.wdb_homepage_icon_tag2);
            cirDra.setBounds(0, 0, cirDra.getIntrinsicWidth(), cirDra.getIntrinsicHeight());
            textView.setCompoundDrawables(cirDra, null, null, null);
        }
        return textView;
    }

    /**
     * Values above zero use StringUtil formatting, and zero or less shows the text label. The view
     * is made visible in both cases.
     */
    private void setTweetNum(long tweeted) {
        if (tweeted > 0) {
            tweetNumText.setVisibility(VISIBLE);
            tweetNumText.setText(StringUtil.getSoldNumString(tweeted));
        } else {
            tweetNumText.setText("点赞");
            tweetNumText.setVisibility(VISIBLE);
        }
    }

    private ItemActionListener tweetedListener;

    @Override
    public void onClick(View v) {
        // Dispatches clicks for the views given this listener: avatar, follow button, share, buy,
        // comment, user name and match layout.
        int viewId = v.getId();
        if (viewId == R.id.user_logo) {
            onUserClicked();
        } else if (viewId == R.id.collect_shop) {
            onCollectShopClicked();
        } else if (viewId == R.id.share_btn) {
            share();
        } else if (viewId == R.id.buy_area) {
            openGoods();
        } else if (viewId == R.id.comment_layout) {
            // The immersiveVideoFlutterComment config chooses between routing to the comment page
            // (request code 3000 from hostFragment) and the native comment dialog. The dialog
            // writes count changes back to the bean and the label.
            Boolean result = ConfigCenter.getInstance().getConfigSync(v.getContext(),
                    "immersiveVideoFlutterComment", Boolean.class);
            if (result != null && result) {
                HashMap<String, String> params = new HashMap<>(4);
                params.put("feedId", String.valueOf(feedBean.getFeedId()));
                params.put("authorId", feedBean.getAuthorId());
                params.put("transparent", "1");
                params.put("transitionType", "3");
                RouteUtils.route(hostFragment, RouteUtils.getRouteURL("dynamic/feed_comment_list", params), 3000);
            } else {
                VideoCommentFragment fragment = VideoCommentFragment.newInstance(feedBean);
                fragment.setListener(new VideoCommentFragment.CommentCountListener() {
                    @Override
                    public void onCommentCountChanged(long newCount) {
                        feedBean.setCommentCount(newCount);
                        setCommentCount(feedBean.getCommentCount());
                    }
                });
                fragment.showDialog(getContext());
            }

            if (feedBean != null) {
                Map<String, Object> map = new HashMap<String, Object>(2);
                map.put("videoId", feedBean.getVideoId());
                map.put("feedId", feedBean.getFeedId());
                map.put("spoor", feedBean.getSpoor());
                WDUT.trackClickEvent("click_comment", map);
            }
        } else if (viewId == R.id.user_name) {
            HashMap<String, String> options = new HashMap<>(1);
            options.put("userId", feedBean.getAuthorId());
            RouteUtils.route(getContext(), RouteUtils.getRouteURL("seller_profile", options));
            if (feedBean != null) {
                Map<String, Object> map = new HashMap<String, Object>(2);
                map.put("videoId", feedBean.getVideoId());
                map.put("spoor", feedBean.getSpoor());
                map.put("clickType", "0");
                map.put("feedId", feedBean.getFeedId());
                map.put("authorId", feedBean.getAuthorId());
                WDUT.trackClickEvent("video_user_icon", map);
            }
        } else if (viewId == R.id.match_layout) {
            // Opens the vote page with the feed, author, match and video ids, plus the circle id
            // when one is known.
            HashMap<String, String> params = new HashMap<>(5);
            params.put("feedId", String.valueOf(feedBean.getFeedId()));
            params.put("authorId", feedBean.getAuthorId());
            params.put("matchId", String.valueOf(feedBean.getMatchInfo().getMatchId()));
            if (!TextUtils.isEmpty(circleId)) {
                params.put("circleId", circleId);
            }
            params.put("frontType", "61");
            params.put("videoId", feedBean.getVideoId());
            params.put("transparent", "1");
            params.put("transitionType", "3");
            RouteUtils.route(getContext(), RouteUtils.getRouteURL("dynamic/feed_vote_page", params));
            if (feedBean != null) {
                Map<String, Object> map = new HashMap<String, Object>();
                if (!TextUtils.isEmpty(circleId)) {
                    map.put("circleId", circleId);
                }
                map.put("feedId", String.valueOf(feedBean.getFeedId()));
                map.put("authorId", feedBean.getAuthorId());
                map.put("videoId", feedBean.getVideoId());
                WDUT.trackClickEvent("go_vote", map);
            }
        }
    }

    private void onUserClicked() {
        // With a live URL the avatar opens the live room; otherwise it opens the author's profile.
        // Either way reportPending makes the next hide send the play report.
        if (!TextUtils.isEmpty(feedBean.getLiveUrl())) {
            Nav.from(getContext()).toUri(feedBean.getLiveUrl());
            if (feedBean != null) {
                Map<String, Object> map = new HashMap<String, Object>(2);
                map.put("videoId", feedBean.getVideoId());
                map.put("feedId", feedBean.getFeedId());
                WDUT.trackClickEvent("click_broadcast", map);
            }
        } else {
            HashMap<String, String> options = new HashMap<>(1);
            options.put("userId", feedBean.getAuthorId());
            RouteUtils.route(getContext(), RouteUtils.getRouteURL("seller_profile", options));
            if (feedBean != null) {
                Map<String, Object> map = new HashMap<String, Object>(2);
                map.put("videoId", feedBean.getVideoId());
                map.put("spoor", feedBean.getSpoor());
                map.put("clickType", "0");
                map.put("feedId", feedBean.getFeedId());
                map.put("authorId", feedBean.getAuthorId());
                WDUT.trackClickEvent("video_user_icon", map);
            }
        }
        reportPending = true;
    }

    private void openGoods() {
        // Relies on the bean having a goods list, whose size is passed to the goods sheet.
        VideoGoodsFragment fragment = VideoGoodsFragment.newInstance(feedBean);
        fragment.show(getContext(), feedBean.getItemInfoList().size());
        if (feedBean != null) {
            Map<String, Object> map = new HashMap<String, Object>(2);
            map.put("videoId", feedBean.getVideoId());
            map.put("feedId", feedBean.getFeedId());
            WDUT.trackClickEvent("itemcard_sku", map);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (shareButton != null) {
            shareButton.setImageResource(R.drawable.wdb_homepage_ic_share_big);
        }
        // Clears the guide unlock, so it has to be earned again each time the panel is attached.
        // feedBean is dereferenced here, so bindData must run before attach.
        feedBean.setHasAllowLikeTip(false);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Both receivers are registered here and unregistered in onDetachedFromWindow, so they are
        // registered only while the panel is attached.
        getContext().registerReceiver(screenReceiver, filter);
        IntentFilter lifeCycleFilter = new IntentFilter();
        lifeCycleFilter.addAction("com.qualator.APP_LIFE_CYCLE");
        getContext().registerReceiver(lifeCycleReceiver, lifeCycleFilter);
        // Restarts the buy blink that onDetachedFromWindow stopped.
        if (buyAreaText.getVisibility() == VISIBLE) {
            buyBlinkHandler.removeCallbacksAndMessages(null);
            buyBlinkHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Puts the like button back in normal mode with its animation stopped. If the feed is not
        // liked, the animation is reset and the guide text is replaced by the count.
        likeView.setLikeMode(0);
        likeView.stopAnimation();
        if (!favored) {
            likeView.likeAnimation.setProgress(0f);
            setTweetNum(feedBean.getFavorCount());
        }
        getContext().unregisterReceiver(screenReceiver);
        getContext().unregisterReceiver(lifeCycleReceiver);
        buyBlinkHandler.removeCallbacksAndMessages(null);
    }

    private void commitPlayUt() {
        if (playerView == null) {
            return;
        }
        // Nothing is sent until the duration is known, that is, above zero.
        defaultDuration = playerView.getDuration();
        if (defaultDuration <= 0) {
            return;
        }
        Log.e("duration", "defaultDuration:" + defaultDuration);
        // Played time is the full loops before the current one plus the seek percent of the
        // current one. With playCount 2, a 10 000 ms video and seekPercent 30, that is 10 000 + 3
        // 000 = 13 000 ms.
        long playDuration = (playCount - 1) * defaultDuration + seekPercent * defaultDuration / 100;
        Log.e("duration", "playDuration:" + playDuration);
        Log.e("duration", "loadingTime:" + loadingTime);
        // Pause time over 1 000 000 ms is left out of playDuration, but the raw total is still
        // reported as pauseDuration. With 2 000 ms paused, the example above becomes 15 000.
        long pauseDuration = totalPauseTime <= 1000000 ? totalPauseTime : 0;

        playDuration += pauseDuration;
        Log.e("duration", "totalDuration:" + playDuration);
        HashMap<String, String> args = new HashMap<>();
        args.put("playDuration", playDuration + "");
        args.put("pauseDuration", totalPauseTime + "");
        args.put("videoId", feedBean.getVideoId());
        args.put("playTime", playCount + "");
        args.put("loadingDuration", loadingTime + "");
        args.put("spoor", feedBean.getSpoor());
        args.put("feedId", String.valueOf(feedBean.getFeedId()));
        if (!TextUtils.isEmpty(feedBean.getAuthorId())) {
            args.put("authorId", feedBean.getAuthorId());
        }
        args.put("isVideo", "1");
        args.put("videoUrl", feedBean.getVideoUrl());
        if (!TextUtils.isEmpty(circleId)) {
            args.put("circleId", circleId);
        }
        Page page = WDUT.getCurrentPageObject();
        args.put("wfr", page != null ? page.getPrePage() : "");
        args.put("text", tweetText);
        args.put("tagName", feedBean.getApproveTip());
        boolean repeatExposure = false;
        // backtag is 1 when the host VideoDetailFragment has already seen this feed id. Otherwise
        // the id is recorded and backtag is 0.
        if (hostFragment instanceof VideoDetailFragment) {
            repeatExposure = ((VideoDetailFragment) hostFragment).exposedFeedIds.contains(feedBean.getFeedId());
            if (!repeatExposure) {
                ((VideoDetailFragment) hostFragment).exposedFeedIds.add(feedBean.getFeedId());
            }
        }
        args.put("startPlayTime", startPlayPosition + "");
        Log.e("full_video_list", "startPlayTime:" + startPlayPosition);
        args.put("backtag", repeatExposure ? "1" : "0");
        // Sent as event 7003 on page video_flow with the arguments built above.
        TrackUtil.commitTraceArgs(7003, "video_flow", "", "", "", args);
        Log.e("full_video_list", "videoId:" + feedBean.getVideoId() + "  commitVideoUTEvent    backtag:" + repeatExposure + "     startPlayTime:" + playerView.getCurrentPosition());
    }

    @WDSubscribe(route = "video_flow_exposure")
    public void commitVideoExposureEvent(WDMessage message) {
        // Every registered panel receives this message. Only the one whose feed id matches the
        // feedId string sends its play report; a non-numeric feedId throws from parseLong.
        Map<String, String> params = (Map<String, String>) message.getValue();
        if (params == null) {
            return;
        }
        String feedIdValue = (String) params.get("feedId");
        if (TextUtils.isEmpty(feedIdValue)) {
            return;
        }
        String index = (String) params.get("index");
        if (feedBean.getFeedId() == Long.parseLong(feedIdValue)) {
            commitPlayUt();
        }
    }


    private void onCollectShopClicked() {
        // Already following: nothing happens. Logged in: follow now. Otherwise followHandler is
        // handed to LoginHelper and calls followAuthor on any message it receives.
        if (collected) {
            return;
        }
        boolean isLogin = LoginHelper.checkLogin(AppUtil.getAppContext(), followHandler);
        if (isLogin) {
            followAuthor();
        }
    }

    /**
     * 点赞状态变更监听
     *
     * @param listener 监听器
     */
    public void setTweetedListener(ItemActionListener listener) {
        tweetedListener = listener;
    }

    private boolean shareClicked = false;
    private boolean playWasSelected;

    public void share() {
        // Share is marked as used, which stops the 10 s hint, before the empty-URL check, so even
        // a feed without sharing counts.
        shareClicked = true;
        if (TextUtils.isEmpty(feedBean.getShareUrl())) {
            return; //无分享功能
        }
        final JSONObject body = new JSONObject();
        try {
            body.put("videoId", feedBean.getVideoId());
            body.put("feedId", feedBean.getFeedId());
            body.put("spoor", feedBean.getSpoor());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("video_share", body);
        if (tweetedListener != null) {
            tweetedListener.onShare(5);
        }

        ShareDO sdo = new ShareDO();

        String startDesc = "这个人很有意思哦，推荐给你";
        String desc = stripUid(feedBean.getFeedDescription());
        ShareLinkPanelBean linkPanel = new ShareLinkPanelBean();
        ShareLinkPanelBean.LinkPanel content = new ShareLinkPanelBean.LinkPanel();
        content.content = TextUtils.isEmpty(desc) ? startDesc : desc;
        content.url = feedBean.getShareUrl();
        content.title = String.format("@%s 发布了一个很哇噻的帖子，快来看看～", feedBean.getNickName());
        // Scene codes are joined with '_'. For a non-author with a forward URL and no hot
        // recommendation the result is '20_1_2_3_4_5_15_18_102_6_106_107'. onShareFun handles
        // codes 106 to 110 when one is chosen.
        String linkPanelScenes = "1_2_3_4_5_15_18_102_6";
        if (!TextUtils.isEmpty(feedBean.getForwardUrl())) {
            linkPanelScenes = "20_" + linkPanelScenes;
        }
        if (!TextUtils.isEmpty(feedBean.getHotRecUrl())) {
            //加上系统热门推荐
            linkPanelScenes = linkPanelScenes + "_105";
        }
        // The author's own feed adds 108. With userTop 1 or 2 and extraParams sourceType "2" and
        // sourceId "3", it also adds 109 or 110. extraParams must have been set through setParams
        // whenever userTop is non-zero on this path.
        if (feedBean != null && feedBean.getAuthorId().equals(WdLogin.getInstance().getUserId())) {
            //删除
            linkPanelScenes = linkPanelScenes + "_108";

            if (feedBean.getUserTop() != 0) {
                String sourceType = extraParams.get("sourceType");
                String sourceId = extraParams.get("sourceId");
                if (!TextUtils.isEmpty(sourceType) && "2".contentEquals(sourceType) && !TextUtils.isEmpty(sourceId) && "3".contentEquals(sourceId)) {
                    //置顶或取消置顶
                    if (feedBean.getUserTop() == 1) {
                        linkPanelScenes = linkPanelScenes + "_109";
                    }else if (feedBean.getUserTop() == 2){
                        linkPanelScenes = linkPanelScenes + "_110";
                    }
                }
            }
        }
        if (feedBean != null && !feedBean.getAuthorId().equals(WdLogin.getInstance().getUserId())) {
            //举报
            linkPanelScenes = linkPanelScenes + "_106";
        }
        //关注作者
        linkPanelScenes = linkPanelScenes + "_107";
        content.scene = linkPanelScenes;
        content.imageUrl = feedBean.getVideoCoverUrl();
        linkPanel.content = content;
        linkPanel.panelType = 1;

        // Two panels are sent: the link panel (type 1) and the poster panel (type 2) below. Both
        // fall back to the default text when the description is empty.
        JSONArray panelListdata = new JSONArray();
        panelListdata.add(linkPanel);

        //分享海报弹窗
        SharePosterPanelBean sharePosterPanelBean = new SharePosterPanelBean();
        SharePosterPanelBean.PosterPanel posterPanel = new SharePosterPanelBean.PosterPanel();
        posterPanel.scene = "1_2_5_7";
        posterPanel.url = feedBean.getShareUrl();
        JSONArray postListData = new JSONArray();
        FeedDetailTemplateModel feedDetailTemplateModel = new FeedDetailTemplateModel();
        FeedDetailTemplateModel.FeedDetailTemplateBean feedDetailTemplateBeanData = new FeedDetailTemplateModel.FeedDetailTemplateBean();
        feedDetailTemplateBeanData.headerUrl = feedBean.getHeadUrl();
        feedDetailTemplateBeanData.nickName = feedBean.getNickName();
        feedDetailTemplateBeanData.bigImageUrl = feedBean.getVideoCoverUrl();
        feedDetailTemplateBeanData.contentStr = !TextUtils.isEmpty(desc) ? desc : startDesc;
        feedDetailTemplateBeanData.type = 2;
        feedDetailTemplateModel.content = feedDetailTemplateBeanData;
        feedDetailTemplateModel.postType = 6;
        postListData.add(feedDetailTemplateModel);

        posterPanel.postList = postListData;
        sharePosterPanelBean.content = posterPanel;
        sharePosterPanelBean.panelType = 2;
        panelListdata.add(sharePosterPanelBean);
        sdo.panelList = panelListdata;

        ShareDO.ShareUserInfo shareUserInfo = new ShareDO.ShareUserInfo();
        shareUserInfo.exchangeTitleAndContentForScene = "1_2_3_4_6_15";
        sdo.userInfo = shareUserInfo;

        sdo.panelStyle = 1;

        // Extension info holds passPhase with the feed, author and video ids, and spaceGroup card
        // data. forwardShare and skipPopular are added only when their URLs exist.
        HashMap<String, Object> extensionInfoMap = new HashMap<>();
        Map<String, Object> passPhaseMap = new HashMap<>();
        Map<String, Object> extendInfo = new HashMap<>();
        extendInfo.put("content_user_id", feedBean.getAuthorId());
        extendInfo.put("content_video_id", feedBean.getVideoId());

        passPhaseMap.put("share_content_id", feedBean.getFeedId());
        passPhaseMap.put("type", "passphase_feed_video");
        passPhaseMap.put("extend_info", extendInfo);
        extensionInfoMap.put("passPhase", passPhaseMap);

        if (!TextUtils.isEmpty(feedBean.getForwardUrl())) {
            Map<String, Object> forwardShare = new HashMap<>();
            forwardShare.put("forwardUrl", feedBean.getForwardUrl());
            extensionInfoMap.put("forwardShare", forwardShare);
        }
        Map<String, Object> spaceGroup = new HashMap<>();
        spaceGroup.put("msgType", "103");
        spaceGroup.put("image", feedBean.getVideoCoverUrl());
        spaceGroup.put("title", desc);
        spaceGroup.put("type", "2");
        spaceGroup.put("senderName", feedBean.getNickName());
        spaceGroup.put("senderImage", feedBean.getHeadUrl());
        spaceGroup.put("jumpUrl", feedBean.getShareUrl());
        extensionInfoMap.put("spaceGroup", spaceGroup);
        if (!TextUtils.isEmpty(feedBean.getHotRecUrl())) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("jumpUrl", feedBean.getHotRecUrl());
            extensionInfoMap.put("skipPopular", hashMap);
        }
        sdo.extensionInfo = extensionInfoMap;
        // pageKey is the feed id, so onShareFun can tell which panel a share-panel callback
        // belongs to.
        sdo.pageKey = String.valueOf(feedBean.getFeedId());
        WDBShareManager.jumpToSharePanel(AppUtil.getAppContext(), sdo);
    }

    public void setHostFragment(Fragment fragment) {
        this.hostFragment = fragment;
    }

    public void seekTo(long msec) {
        if (playerView != null) {
            playerView.seekTo(msec);
        }
    }

    /**
     * Every panel receives this message; pageKey must equal this feed id. It is parsed as a long;
     * a parse failure is swallowed by the catch, like any other failure here.
     */
    @WDSubscribe(route = "WDBShareOnlyDisplayFunction")
    void onShareFun(WDMessage message) {

        try {
            Map<String, String> paras = (Map<String, String>) message.getValue();
            if (paras == null || paras.isEmpty()) return;
            String pageKey = paras.get("pageKey");
            if (!(!TextUtils.isEmpty(pageKey) && feedBean.getFeedId() == Long.parseLong(pageKey))) {
                return;
            }
            String shareTypeI = paras.get("shareType");
            if (TextUtils.isEmpty(shareTypeI)) return;
            int shareType = Integer.valueOf(shareTypeI);
            // 106 opens the report page, 107 the follow page, 108 a delete confirmation, and 109
            // or 110 toggles pinning.
            switch (shareType) {
                case 106:
                    //举报
                    report(getContext());
                    break;
                case 107:
                    //关注作者
                    Nav.from(getContext()).toUri("weidianbuyer://wdb/follow");
                    break;
                case 108:
                    //删除
                    deleteDialog = CommonDialog.newInstance().isShowLeftButton(true)
                            .isShowTitle(true).setTitleText("提示").setBodyText("确认要删除吗？")
                            .setLeftButtonText("取消").setLeftBtnListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (deleteDialog==null)return;
                                    deleteDialog.dismiss();
                                }
                            }).setCommonButtonText("确定").setCommonListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    WDUT.trackClickEvent("delete");
                                    // Delete goes through a FeedVideoViewModel scoped to the
                                    // activity, so the context must be a FragmentActivity.
                                    ViewModelProviders.of((FragmentActivity) getContext()).get(FeedVideoViewModel.class)
                                            .doFeedDelete(feedBean.getFeedId(), feedBean.getAuthorId());
                                }
                            }).setCanQuitClickOut(true);
                    if (getContext() != null) {
                        deleteDialog.showDialog(getContext());
                    }
                    break;
                case 109:
                case 110:
                    toggleTop();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 收到同一音乐的播放通知时暂停视频
     */
    @WDSubscribe(route = "kImmersiveVideoFirstPlayNotification")
    private void onPauseVideoFromOuter(WDMessage message) {
        // Pauses only when play is "1" and the effect id equals this feed's music effect id; feeds
        // without music ignore the notice.
        Map<String, String> params = (Map<String, String>) message.getValue();
        if (params == null || params.isEmpty()) {
            return;
        }
        String play = params.get("play");
        String effectId = params.get("effectId");
        if (TextUtils.isEmpty(play) || TextUtils.isEmpty(effectId)) {
            return;
        }
        if (TextUtils.isEmpty(musicEffectId)) {
            return;
        }
        if ("1".equals(play)) {
            if (musicEffectId.equals(effectId)) {
                playerView.pause();
            }
        }
    }

    private void report(Context context) {
        if (feedBean == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("videoId", feedBean.getVideoId());
        map.put("feedId", feedBean.getFeedId());
        WDUT.trackClickEvent("report", map);
        String reportUrl;
        // The feed's own report URL takes precedence. Otherwise the base is config
        // 'jubao_new'/'feedUrl', or DEFAULT_REPORT_URL when that is empty, with the ids appended:
        // feed 42 by author a1 gives base&feedId=42&feedUserId=a1.
        if (!TextUtils.isEmpty(feedBean.getReportUrl())) {
            reportUrl = feedBean.getReportUrl();
        } else {
            String url = ConfigUtil.getConfig("jubao_new", "feedUrl", DEFAULT_REPORT_URL);
            if (TextUtils.isEmpty(url)) {
                url = DEFAULT_REPORT_URL;
            }
            reportUrl = url + "&" + String.format("feedId=%s", feedBean.getFeedId()) + "&" + String.format("feedUserId=%s", feedBean.getAuthorId());
        }
        Nav.from(context).toUri(reportUrl);
    }

    private void toggleTop() {
        // userTop values 1 and 2 swap. A value of 1 sends top=true and becomes 2 on success; any
        // other value sends top=false and becomes 1. Success also posts user_top_refresh with the
        // author id.
        final boolean isTop = feedBean.getUserTop() == 1;
        final Map<String, String> params = new HashMap<>(3);
        params.put("authorId", feedBean.getAuthorId());
        params.put("feedId", String.valueOf(feedBean.getFeedId()));
        params.put("top", String.valueOf(isTop));
        ThorCallback callback = new ThorCallback() {

            @Override
            public void onSuccess(ThorStatus status, Object object) {
                Map<String, Object> map = (Map<String, Object>) object;
                handleTopResponse(status, map);
            }

            @Override
            public void onFailure(ThorException e) {
                ToastManager.appDefaultToast(VideoScrollerPanel.this.getContext(), e.getDescription());
            }

            public void handleTopResponse(ThorStatus status, Map<String, Object> map) {
                // Success requires the map's success value to be the same object as Boolean.TRUE.
                // Any other value changes nothing and shows no toast.
                if (map != null && map.get("success") != null && map.get("success") == Boolean.TRUE) {
                    if (isTop) {
                        ToastManager.appDefaultToast(VideoScrollerPanel.this.getContext(), "已在「个人主页」置顶");
                        feedBean.setUserTop(2);
                    } else {
                        ToastManager.appDefaultToast(VideoScrollerPanel.this.getContext(), "已在「个人主页」取消置顶");
                        feedBean.setUserTop(1);
                    }
                    WDMessager.getInstance().post("user_top_refresh",feedBean.getAuthorId());
                }
            }
        };
        ThorManager.getInstance().getService(HomeThorApi.class).topFeed(params, callback);
    }

}
