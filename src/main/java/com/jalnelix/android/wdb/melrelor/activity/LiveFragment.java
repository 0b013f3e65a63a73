package com.jalnelix.android.wdb.melrelor.activity;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.jalnelix.android.wdb.business.common.base.UTFragment;
import com.jalnelix.android.wdb.business.common.util.NetWorkChangeUtil;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.melrelor.bean.model.CommentInputState;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveHisCommentListDO;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryController;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftMaterialCache;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftPanelState;
import com.jalnelix.android.wdb.melrelor.purple.GiftSnapshot;
import com.jalnelix.android.wdb.melrelor.purple.PurpleGiftService;
import com.jalnelix.android.wdb.melrelor.purple.LiveSource;
import com.jalnelix.android.wdb.melrelor.purple.EchoTracker;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVRateGate;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVLiveMockDriver;
import com.jalnelix.android.wdb.melrelor.purple.MockPurpleVService;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftSender;
import com.jalnelix.android.wdb.melrelor.subtitle.LiveSubtitleView;
import com.jalnelix.android.wdb.melrelor.subtitle.SubtitleCoordinator;
import com.jalnelix.android.wdb.melrelor.widget.GoodsOnScreenLayout;
import com.jalnelix.android.wdb.melrelor.widget.LiveBuyingMsgLayout;
import com.jalnelix.android.wdb.melrelor.widget.LiveShareFollowNoticeView;
import com.jalnelix.android.wdb.melrelor.widget.MarqueTextView;
import com.jalnelix.android.wdb.melrelor.widget.TweetFloatAnimator;
import com.jalnelix.android.wdb.melrelor.widget.TweetView;
import com.jalnelix.android.wdb.melrelor.widget.TxVDPlayerView;
import com.jalnelix.android.wdb.melrelor.widget.TxVDPlayerVodView;
import com.jalnelix.android.wdb.melrelor.widget.dialog.LiveFocusGuideDialog;
import com.jalnelix.android.wdb.melrelor.widget.dialog.LotteryParticipationDialog;
import com.jalnelix.android.wdb.melrelor.widget.dialog.LotteryResultDialog;
import com.jalnelix.android.wdb.melrelor.widget.dialog.PurpleVGiftPanelDialog;
import com.jalnelix.android.wdb.melrelor.widget.dialog.CommentManageDialog;
import com.jalnelix.android.wdb.melrelor.widget.effect.LiveGiftEffectView;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.login.processor.PostProcessor;
import com.qualator.wdimage.imagelib.view.WdImageView;
import melrelor.admin.MessageListener;
import melrelor.dedup.LiveRoomViewModel;
import melrelor.api4.ApiCallback;
import melrelor.adapter2.CommentAdapter;

/**
 * This fragment builds on UTFragment and acts as its own click listener. Views it hands itself to
 * report clicks to this one object, so the handler must tell them apart by view.
 */
public class LiveFragment extends UTFragment implements View.OnClickListener {
    /**
     * This holds the same words as the upgrade hint below, but without the square brackets. If the
     * wording changes, update both so they stay in step.
     */
    private static final String GIFT_EFFECT_HINT = "送出了特效，可升级版本后查看";
    /**
     * This is the bracketed form of the effect hint text above. The brackets are part of the
     * string itself.
     */
    private static final String upgradeHintText = "[送出了特效，可升级版本后查看]";
    /**
     * This is public and final, so other classes can read it as a constant. 30000 ms is 30
     * seconds.
     */
    public static final int hideDelayMillis = 30000;
    /**
     * This is public and final as well. 5000 ms is 5 seconds.
     */
    public static final int toastDurationMillis = 5000;
    private static final String lotteryParticipationTag = "lottery_participation";
    private static final String lotteryResultTag = "lottery_result";
    /**
     * This is static and not final, so one value is shared by every instance of this fragment and
     * by every thread. A write from any instance changes the delay that all the others read.
     */
    private static int hideDelayMs = 4000;
    /**
     * This is also static and mutable, so it follows the same sharing rule as the field above.
     * 10000 ms is 10 seconds.
     */
    private static int retryDelayMillis = 10000;
    private ApiCallback<LiveHisCommentListDO> commentHistory;
    private LiveRoomViewModel liveRoomViewModel;
    private PostProcessor loginPostProcessor;
    private Runnable deferredTask;
    private Runnable refreshTask;
    private View.OnSystemUiVisibilityChangeListener systemUiListener;
    private TxVDPlayerView playerView;
    private LinearLayout liveInfoLayout;
    private TextView titleText;
    private WdImageView coverImage;
    private Runnable hideNoticeTask;
    private LiveBuyingMsgLayout buyingMsgLayout;
    private LiveGiftEffectView giftEffectView;
    private LiveSubtitleView subtitleView;
    private SubtitleCoordinator subtitleCoordinator;
    private Runnable bannerTask;
    private LiveShareFollowNoticeView followNoticeView;
    private TextView statusText;
    private LinearLayout bottomContainer;
    private View noticeView;
    private MarqueTextView noticeText;
    private View cardView;
    private View bannerView;
    private TextView countdownText;
    private View liveMoreButton;
    private View followedBadgeView;
    private WdImageView badgeImage;
    private WdImageView liveMsgTopAvatar;
    private LinearLayout backToLiveLayout;
    private TextView shopNameText;
    private NetWorkChangeUtil.NetWorkChangeObserver netWorkChangeObserver;
    private TextView countText;
    private FrameLayout couponLayout;
    private LotteryController lotteryManager;
    private boolean isLotteryShowing;
    private boolean goodsDialogShowing;
    private int lotteryGeneration;
    private LotteryParticipationDialog lotteryParticipationDialog;
    private LotteryResultDialog lotteryResultDialog;
    private boolean detailRequestActive;
    private String refreshActivityId;
    private boolean goodsExplaining;
    private String lotteryTitle;
    private String sourceId;
    private LinearLayout actionLayout;
    private RelativeLayout redPacketLayout;
    private TextView rankText;
    private GoodsOnScreenLayout goodsOnScreenLayout;
    private LiveFocusGuideDialog focusGuideDialog;
    private LinearLayout chatLayout;
    private View chatInputView;
    private ImageView closeIcon;
    private CommentManageDialog commentDialog;
    private FrameLayout effectContainer;
    private FrameLayout panelContainer;
    private PurpleVGiftSender giftPanelHelper;
    private PurpleVGiftMaterialCache giftMaterialCache;
    private PurpleVGiftPanelDialog giftPanelDialog;
    private MockPurpleVService giftPanelController;
    private PurpleVLiveMockDriver giftPanelHelper2;
    private LiveSource liveSession;
    private boolean likePending;
    private int pendingCount;
    private int likeCount;
    private Button mockButton;
    private long lastLikeTime;
    private TextView bottomHintText;
    private boolean autoScroll;
    private View followGuideView;
    private View bottomBarView;
    private View cardView2;
    private View cardView3;
    private View contentView;
    private LinearLayout footerLayout;
    private RelativeLayout inputLayout;
    private LinearLayout goodsExplainLayout;
    private RelativeLayout bottomInfoLayout;
    private WdImageView avatarImage;
    private TextView liveMsgTopName;
    private TextView followHintText;
    private LinearLayout boostEntranceLayout;
    private LinearLayout interactionLayout;
    private WDImageView backToLiveIcon;
    private String roomId;
    private TxVDPlayerVodView vodPlayerView;
    private WDLoadingLayout loadingLayout;
    private TextView viewCountText;
    private TextView likeCountText;
    private WdImageView shopLogoImage;
    private TextView timeText;
    private View headerView;
    private View footerView;
    private TextView descText;
    private View dividerView;
    private View maskView;
    private TweetView tweetView;
    private TweetFloatAnimator tweetFloatAnimator;
    private TextView tagText;
    private TextView hintText;
    private ViewGroup rootContainer;
    private WdRecyclerView commentList;
    private CommentAdapter commentAdapter;
    /**
     * This field has package-private access, so any class in this package can read or set it, not
     * just this fragment.
     */
    boolean isLoaded;
    private CommentInputState liveCache;
    private boolean isResumed;
    private int platformType;
    private int enterRoomSeq;
    private boolean dialogShowing;
    private long enterTimeMillis;
    private Handler uiHandler;
    private GiftSnapshot giftSession;
    private PurpleVGiftPanelState giftPanelState;
    private EchoTracker echoTracker;
    /**
     * This is final, so every constructor or instance initializer must assign it exactly once. It
     * cannot be replaced after construction, only used through its own methods.
     */
    private final PurpleVRateGate rateGate;
    private PurpleGiftService giftQueue;
    private boolean awardPending;
    private boolean isGiftPanelShown;
    private boolean goodsCardShown;
    private long lastRefreshTime;
    private long lastEnterTime;
    private MessageListener messageListener;
    private Runnable lotteryRefreshTask;
    private Runnable lotteryStartDismiss;
    private Runnable lotteryEndDismiss;
    private Runnable scheduledTask;
    private Runnable delayedUiTask;
    /**
     * This field is public and not final, so any class can replace the id after this fragment has
     * read it.
     */
    public String liveId;
}
