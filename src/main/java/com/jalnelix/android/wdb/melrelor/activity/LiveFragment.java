package com.jalnelix.android.wdb.melrelor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.popmenu.DestinyUtil;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.ThreadMode;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.base.UTFragment;
import com.jalnelix.android.wdb.business.common.helper.LoginHelper;
import com.jalnelix.android.wdb.business.common.util.NetWorkChangeUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.model.BuyingMessage;
import com.jalnelix.android.wdb.melrelor.bean.model.CommentInputState;
import com.jalnelix.android.wdb.melrelor.bean.model.IntentModel;
import com.jalnelix.android.wdb.melrelor.bean.model.PurpleVLiveMessage;
import com.jalnelix.android.wdb.melrelor.bean.model.WDActivityMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDAwardInfoMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDAwardMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDCommentWithdrawMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDNoticeMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDNumMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDRedPacketEndMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDRedPacketNewMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDTextMsg;
import com.jalnelix.android.wdb.melrelor.bean.request.AdCouponRequest;
import com.jalnelix.android.wdb.melrelor.bean.request.LiveIdRequest;
import com.jalnelix.android.wdb.melrelor.bean.result.AdNoticeItem;
import com.jalnelix.android.wdb.melrelor.bean.result.AdNoticeResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.BeFansBean;
import com.jalnelix.android.wdb.melrelor.bean.result.CheckIdentityResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.CommentBean;
import com.jalnelix.android.wdb.melrelor.bean.result.DrawConditions;
import com.jalnelix.android.wdb.melrelor.bean.result.DrawJionResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.DrawListItem;
import com.jalnelix.android.wdb.melrelor.bean.result.DrawListResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.DrawStatusResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveAdCouponBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveCouponBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsExplainItemsBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsListBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveHisCommentListDO;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveIndexBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveInfoBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveLikeBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveReplay;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveStatusBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveUpdateState;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveWatchCheckBean;
import com.jalnelix.android.wdb.melrelor.bean.result.PosterParamBean;
import com.jalnelix.android.wdb.melrelor.bean.result.PosterTextBean;
import com.jalnelix.android.wdb.melrelor.bean.result.RedPacketResponse;
import com.jalnelix.android.wdb.melrelor.floatwindow.LiveFloatUtil;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryActionRequest;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryActivitySelection;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryController;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryDialogState;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryEntryState;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryEventHandler;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryPassphraseInputState;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryResultState;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryStatusChecker;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryViewModel;
import com.jalnelix.android.wdb.melrelor.purple.EchoTracker;
import com.jalnelix.android.wdb.melrelor.purple.GiftSendResult;
import com.jalnelix.android.wdb.melrelor.purple.GiftSnapshot;
import com.jalnelix.android.wdb.melrelor.purple.GiftStateController;
import com.jalnelix.android.wdb.melrelor.purple.LiveSource;
import com.jalnelix.android.wdb.melrelor.purple.MaterialDownloader;
import com.jalnelix.android.wdb.melrelor.purple.MockPurpleVService;
import com.jalnelix.android.wdb.melrelor.purple.PurpleGiftService;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVBadgeRenderer;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVCommentConverter;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGift;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftBalance;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftBalanceSpec;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftDataSource;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftEffectPageState;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftEnv;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftMatcher;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftMaterialCache;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftMessage;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftPanelGiftFilter;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftPanelState;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftSendResult;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftSender;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVLiveMockDriver;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVLiveMockEvent;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVRateGate;
import com.jalnelix.android.wdb.melrelor.subtitle.LiveSubtitleView;
import com.jalnelix.android.wdb.melrelor.subtitle.SubtitleCoordinator;
import com.jalnelix.android.wdb.melrelor.subtitle.SubtitleScrollCommand;
import com.jalnelix.android.wdb.melrelor.subtitle.SubtitleViewingState;
import com.jalnelix.android.wdb.melrelor.widget.CommentLayoutManager;
import com.jalnelix.android.wdb.melrelor.widget.GoodsOnScreenLayout;
import com.jalnelix.android.wdb.melrelor.widget.LiveBuyingMsgLayout;
import com.jalnelix.android.wdb.melrelor.widget.LiveShareFollowNoticeView;
import com.jalnelix.android.wdb.melrelor.widget.MarqueTextView;
import com.jalnelix.android.wdb.melrelor.widget.TweetFloatAnimator;
import com.jalnelix.android.wdb.melrelor.widget.TweetView;
import com.jalnelix.android.wdb.melrelor.widget.TxVDPlayerView;
import com.jalnelix.android.wdb.melrelor.widget.TxVDPlayerVodView;
import com.jalnelix.android.wdb.melrelor.widget.dialog.CancelTopDialog;
import com.jalnelix.android.wdb.melrelor.widget.dialog.CommentManageDialog;
import com.jalnelix.android.wdb.melrelor.widget.dialog.LiveFocusGuideDialog;
import com.jalnelix.android.wdb.melrelor.widget.dialog.LotteryParticipationDialog;
import com.jalnelix.android.wdb.melrelor.widget.dialog.LotteryResultDialog;
import com.jalnelix.android.wdb.melrelor.widget.dialog.PurpleVGiftPanelDialog;
import com.jalnelix.android.wdb.melrelor.widget.effect.LiveGiftEffectView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.GridItemDecoration;
import com.jalnelix.login.WdLogin;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.processor.PostProcessor;
import com.jalnelix.transaction.WdTransaction;
import com.jalnelix.transaction.event.SkuEvent;
import com.qualator.wdimage.imagelib.view.WdImageView;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import melrelor.adapter2.CommentAdapter;
import melrelor.adapter2.GoodsAdapter;
import melrelor.admin.AdminChecker;
import melrelor.admin.CommentUtils;
import melrelor.admin.LiveDialogController;
import melrelor.admin.LiveMsgManager;
import melrelor.admin.LiveNavigator;
import melrelor.admin.LivePlayerManager;
import melrelor.admin.LiveRoomState;
import melrelor.admin.LiveTracker;
import melrelor.admin.MessageListener;
import melrelor.admin.TimeUtils;
import melrelor.admin.VodPlayerManager;
import melrelor.admin.WdUtils;
import melrelor.admin.WdzbLog;
import melrelor.api4.ApiCallback;
import melrelor.api4.LiveApiFactory;
import melrelor.comment.CommentDialogManager;
import melrelor.comment.CommentListener;
import melrelor.core.LiveStatusHolder;
import melrelor.dedup.LiveRoomViewModel;

/**
 * Implements View.OnClickListener so the views wired in bindClickListeners share one onClick
 * dispatch keyed by view id; spm() names the page for analytics.
 */
public class LiveFragment extends UTFragment implements View.OnClickListener {
    private static final String GIFT_EFFECT_HINT = "送出了特效，可升级版本后查看";
    private static final String upgradeHintText = "[送出了特效，可升级版本后查看]";
    public static final int hideDelayMillis = 30000;
    public static final int toastDurationMillis = 5000;
    private static final String lotteryParticipationTag = "lottery_participation";
    private static final String lotteryResultTag = "lottery_result";
    private static int hideDelayMs = 4000;
    private static int retryDelayMillis = 10000;
    /**
     * History-comment callback built by setupCommentList. resetHistoryComments sets it to null,
     * and the index observer only loads history while a callback exists, so a reset also stops the
     * next history load until a new list is set up.
     */
    private ApiCallback<LiveHisCommentListDO> commentHistory;
    private LiveRoomViewModel liveRoomViewModel;
    /**
     * Registered with WdLogin in initObservers and unregistered and cleared in onDestroyView, so a
     * login finishing after the view is gone does not reach this page.
     */
    private PostProcessor loginPostProcessor;
    /**
     * Repeating task created in initObservers: each run sends accumulated likes and reposts itself
     * 5000 ms later on loadingLayout. onStart posts it, and onStop and hideAllViews remove it.
     */
    private Runnable deferredTask;
    /**
     * Points at topMessageTask once scheduleTopMessageHide runs; hideTopMessage removes whatever
     * it points at from uiHandler to stop the expiry checks.
     */
    private Runnable refreshTask;
    private View.OnSystemUiVisibilityChangeListener systemUiListener;
    private TxVDPlayerView playerView;
    private LinearLayout liveInfoLayout;
    private TextView titleText;
    private WdImageView coverImage;
    /**
     * Repeating task created in initObservers: each run reloads like counts and reposts itself
     * 30000 ms later. Number messages and like taps remove it and post it again, which pushes the
     * next reload a full 30 s out.
     */
    private Runnable hideNoticeTask;
    private LiveBuyingMsgLayout buyingMsgLayout;
    private LiveGiftEffectView giftEffectView;
    private LiveSubtitleView subtitleView;
    private SubtitleCoordinator subtitleCoordinator;

    // Hides the red packet entry once the ended red packet is still shown
    private Runnable bannerTask = new Runnable() {
        @Override
        public synchronized void run() {
            // The badge still holding 2 means no newer packet status was stored since
            // onRedPacketEnd posted this task 60 s earlier. Clearing the stored packet afterwards
            // makes cardTask and the badge observer treat the entry as hidden as well.
            if (LiveRoomState.getInstance().getBadgeData().getValue() != null
                    && LiveRoomState.getInstance().getBadgeData().getValue() == 2) {
                // Stops a pending countdown tick so it cannot redraw the entry right after it is
                // hidden.
                uiHandler.removeCallbacks(cardTask);
                redPacketLayout.setVisibility(View.GONE);
                LiveRoomState.getInstance().setNotified(false);
                LiveRoomState.getInstance().setRedPacket((WDRedPacketNewMsg) null);
            }
        }
    };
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
    /**
     * Unused alongside networkObserver, which is the observer actually registered in initObservers
     * and removed in onDestroyView.
     */
    private NetWorkChangeUtil.NetWorkChangeObserver netWorkChangeObserver;
    private TextView countText;
    private FrameLayout couponLayout;
    /**
     * Controller obtained from LotteryViewModel, so its entry and dialog state outlive a recreated
     * view. onDestroy sets it to null, and the lottery callbacks in this class test for null
     * before using it.
     */
    private LotteryController lotteryManager;
    /**
     * True while the passphrase composer opened by startPassphraseFlow is up; it blocks a second
     * composer and tells cancelPassphraseFlow whether there is anything to dismiss.
     */
    private boolean isLotteryShowing;
    private boolean goodsDialogShowing;
    /**
     * Generation of the current lottery open. It is incremented on open, refresh, stop, view
     * destruction, dialog dismissal, activity change and hidden entry; callbacks compare their
     * captured value through isCurrentGeneration and give up when it moved on.
     */
    private int lotteryGeneration;
    private LotteryParticipationDialog lotteryParticipationDialog;
    private LotteryResultDialog lotteryResultDialog;
    /**
     * Set while a lottery detail or activity-list request is pending, so openLottery ignores
     * repeated taps. resetIfCurrentGeneration clears it for the owning generation, and the
     * invalidation paths clear it together with a generation bump.
     */
    private boolean detailRequestActive;
    /**
     * Activity id whose next detail result should only refresh state instead of opening or
     * updating a participation dialog. Set after a share or passphrase succeeds and consumed
     * (reset to null) by fetchLotteryDetail.
     */
    private String refreshActivityId;
    /**
     * True while a goods explanation plays instead of the live stream. Many message handlers
     * return early or keep overlays hidden while it is set, resolveEffectPageState reports
     * PRODUCT_EXPLAIN, and onResume resumes the VOD player instead of the live one.
     */
    private boolean goodsExplaining = false;
    /**
     * Activity id the open passphrase composer belongs to; dismissDialogsForActivity closes the
     * composer only when the given id equals it.
     */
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
    private PurpleVLiveMockDriver mockEventController;
    private LiveSource liveSession;
    private boolean likePending;
    /**
     * Sequence number for gift-state loads. onLiveIndexChanged increments it so an in-flight panel
     * refresh no longer matches, and refreshGiftPanelSession captures the incremented value that
     * isRefreshCurrent later compares.
     */
    private int pendingCount;
    private int likeCount;
    private Button mockButton;
    /**
     * Wall-clock time the pinned message (type 100) was shown, 0 when none. Together with
     * durationMillis it drives expireTopMessage and the one-second topMessageTask chain.
     */
    private long lastLikeTime;
    private TextView bottomHintText;
    /**
     * Starts true; the first onResume only clears it, so the rejoin-or-reload branch runs from the
     * second resume onwards.
     */
    private boolean autoScroll = true;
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
    /**
     * Message id of the currently pinned message; handleCommentWithdraw hides the pin when this id
     * is withdrawn, and hideTopMessage resets it to null.
     */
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
     * Set on the first logged-out onStart so the login page opens once; a later onStart that is
     * still logged out finishes the activity instead of reopening login.
     */
    boolean isLoaded = false;
    /**
     * Comment draft kept between composer openings, including a reply target set from the admin
     * long-press path; a sent comment resets it to empty.
     */
    private CommentInputState liveCache = CommentInputState.empty();
    /**
     * Mirrors onResume and onPause. resolveEffectPageState reports BACKGROUND while false,
     * playLive refuses to start, and the explain-closed branch of the goods-explain observer does
     * nothing.
     */
    private boolean isResumed = false;
    private int platformType = 0;
    /**
     * Generation of the enter-room bubble: every show and every cancel increments it, and the
     * delayed hide and the exit-animation end compare their captured copy, so callbacks of an
     * older bubble do nothing.
     */
    private int enterRoomSeq = 0;
    private boolean dialogShowing = false;
    /**
     * Incremented by resetHistoryComments and captured by setupCommentList; history callbacks
     * compare it in isStillCurrent and ignore results once it has moved on.
     */
    private long enterTimeMillis;
    /**
     * Handler bound to the constructing thread's looper for countdowns, bubble hides, lottery
     * ticks, the pinned-message check and gift callbacks. onDestroyView removes everything posted
     * to it with removeCallbacksAndMessages(null).
     */
    private Handler uiHandler = new Handler();
    /**
     * Current gift snapshot. Refreshes, balance updates, sends and session changes replace it with
     * a new GiftSnapshot, and the panel state and sender are rebuilt from the replacement each
     * time.
     */
    private GiftSnapshot giftSession = GiftSnapshot.empty();
    private PurpleVGiftPanelState giftPanelState = PurpleVGiftPanelState.fromSession(GiftSnapshot.empty());
    private EchoTracker echoTracker;
    private PurpleVRateGate rateGate;
    /**
     * Service that loads gift state, gift lists and balances and sends gifts; each of its
     * callbacks here rechecks liveSession (and for sends and balances panelGeneration) before
     * touching page state.
     */
    private PurpleGiftService giftQueue = new PurpleGiftService();
    private boolean awardPending = false;
    /**
     * True while a panel session refresh is in flight. refreshGiftPanelSession returns early
     * instead of issuing a second request, and isRefreshCurrent clears it when the latest request
     * answers.
     */
    private boolean isGiftPanelShown;
    private boolean goodsCardShown;
    private long lastRefreshTime = 0L;
    private long lastEnterTime;

    /**
     * Listener handed to LiveMsgManager by syncLiveInfo. Most callbacks return at once while
     * LiveRoomState reports active status, the state resolveEffectPageState reports as REPLAY. The
     * constructor that takes a live id replaces this instance with its own listener.
     */
    private MessageListener messageListener = new MessageListener() {
        @Override
        public void onMsg(WDMsg msg) {
            // Subtitle messages go to the coordinator, are rendered, and a 5 s stall check is
            // rescheduled after each one.
            if (LiveRoomState.getInstance().isActiveStatus() || subtitleController == null) {
                return;
            }
            subtitleController.onMessage(msg);
            renderSubtitle();
            scheduleSubtitleHide();
        }

        @Override
        public void onMsgList(ArrayList<WDMsg> list) {
            if (LiveRoomState.getInstance().isActiveStatus()) {
                return;
            }
            if(commentAdapter == null){
                return;
            }
            // Gift-type messages are removed here and played as effects; only the remaining
            // messages are converted into comment rows.
            ArrayList<WDMsg> filteredMsgList = filterGiftMessages(list);

            ArrayList<CommentBean> commentBeanList = LiveRoomState.getInstance().convertToComments(filteredMsgList);
            if (commentBeanList != null) {
                commentAdapter.addComments(commentBeanList);
            }
        }

        @Override
        public void onGoods(LiveGoodsBean goodsBean) {
            if (LiveRoomState.getInstance().isActiveStatus()) {
                return;
            }
            // Drops a goods push meant for another room. The check is a substring test of the
            // bean's room id against liveId, and it lets the push through when either id is empty.
            if (goodsBean != null && !TextUtils.isEmpty(goodsBean.getRoomId())
                    && !TextUtils.isEmpty(liveId) && !goodsBean.getRoomId().contains(liveId)) {
                return;
            }

            // The dialog is skipped while the fragment is not visible, during goods explanation,
            // and in landscape.
            if (!isVisible()) return;
            //讲解中不需要显示商品
            if (goodsExplaining) return;
            WDBLivePullActivity mActivity = (WDBLivePullActivity) getActivity();
            if (mActivity == null || mActivity.isLiveLandScape()) return;

            LiveRoomState.getInstance().setGoods(goodsBean);
            LiveDialogController.getInstance().showGoodsDialog(getActivity().getSupportFragmentManager(), goodsBean);
        }


        @Override
        public void onCoupon(LiveCouponBean liveCouponBean) {
            if (LiveRoomState.getInstance().isActiveStatus()) {
                return;
            }

            // Same room filter and display guards as onGoods, applied to coupon pushes before the
            // full coupon dialog is shown.
            if (liveCouponBean != null && !TextUtils.isEmpty(liveCouponBean.getRoomId())
                    && !TextUtils.isEmpty(liveId) && !liveCouponBean.getRoomId().contains(liveId)) {
                return;
            }

            if (!isVisible()) return;
            //讲解中不需要显示商品
            if (goodsExplaining) return;
            WDBLivePullActivity mActivity = (WDBLivePullActivity) getActivity();
            if (mActivity == null || mActivity.isLiveLandScape()) return;

            LiveRoomState.getInstance().setLiveCoupon(liveCouponBean);
            LiveDialogController.getInstance().showCouponFullDialog(getActivity().getSupportFragmentManager(), liveCouponBean);
        }

        @Override
        public void onTextWithCount(String content, int count) {
            // Forwards with no follow button, an empty package id and the merged-notice flag set
            // to true.
            notifyWithFlags(content, count, false, "", true);
        }

        @Override
        public void notifyWithFlags(String content, int count, boolean showFollowBtn, String packageId, boolean coupon) {
            if(LiveRoomState.getInstance().isActiveStatus()){
                clearShareFollowNotices();
                return;
            }

            // Nothing is shown before the view model exists. Loading data true is the state
            // resolveEffectPageState treats as clear screen: share notices are cleared and the
            // bubble container is made invisible.
            if (chatPresenter == null || LiveRoomState.getInstance().getLoadingData() == null) {
                return;
            }
            if(LiveRoomState.getInstance().getLoadingData().getValue()){
                clearShareFollowNotices();
                bottomContainer.setVisibility(View.INVISIBLE);
                return;
            }

            if (TextUtils.isEmpty(content)) return;
            if(goodsExplaining){
                clearShareFollowNotices();
                bottomContainer.setVisibility(View.INVISIBLE);
                return;
            }
            // Count 5 shows the enter-room bubble and counts 7 and 8 become share/follow notices;
            // every other count is ignored.
            if(count == 5){
                showEnterRoomBubble(content, showFollowBtn, packageId, coupon);
            }else if(count == 7 || count == 8){
                addShareFollowNotice(content,count,showFollowBtn,packageId,coupon);
            }
        }

        @Override
        public void onReset() {
            if (LiveRoomState.getInstance().isActiveStatus()) {
                return;
            }
            // Offers a reconnect dialog: reconnecting enters the message room again through
            // syncLiveInfo, and cancelling finishes the activity.
            LiveDialogController.getInstance().showWithListener(getActivity(), new LiveDialogController.ReconnectListener() {
                @Override
                public void onReconnect() {
                    syncLiveInfo();
                }

                @Override
                public void onCancel() {
                    getActivity().finish();
                }
            });
        }

        @Override
        public void onText(String status) {
            if (LiveRoomState.getInstance().isActiveStatus()) {
                return;
            }
            // The status string is always stored first. '2' clears subtitles and re-renders, '1'
            // moves them to CLEARED without rendering, '3' terminates them and then shows the
            // finished layout; any other value only updates LiveStatusHolder.
            LiveStatusHolder.getInstance().updateStatus(status);
            if (subtitleController != null) {
                if ("2".equals(status)) {
                    subtitleController.onViewingStateChanged(SubtitleViewingState.CLEARED);
                    renderSubtitle();
                } else if ("1".equals(status)) {
                    subtitleController.updateViewingState(SubtitleViewingState.CLEARED);
                } else if ("3".equals(status)) {
                    subtitleController.onViewingStateChanged(SubtitleViewingState.TERMINATED);
                    renderSubtitle();
                }
            }
            if ("3".equals(status)) {
                onLiveFinished("本场直播已结束");
            }
        }

        @Override
        public void onNotice(WDNoticeMsg msg) {
            if (LiveRoomState.getInstance().isActiveStatus()) {
                return;
            }
            // Status 1 with text stores the text and shows the notice unless the screen is cleared
            // or goods are explained; the stored text lets the clear-state observer restore the
            // notice later. Status 0 hides the notice and empties the text.
            if (msg.getStatus() == 1) {
                if (!TextUtils.isEmpty(msg.getText())) {
                    noticeText.setText(msg.getText());
                    if(!(Boolean) LiveRoomState.getInstance().getLoadingData().getValue() && !goodsExplaining){
                        noticeView.setVisibility(View.VISIBLE);
                        // The spacer view is optional in the layout, so it is looked up and
                        // null-checked each time it is toggled.
                        if(rootView.findViewById(R.id.video_notice_view_space) != null){
                            rootView.findViewById(R.id.video_notice_view_space).setVisibility(View.VISIBLE);
                        }
                    }else{
                        noticeView.setVisibility(View.GONE);
                        if(rootView.findViewById(R.id.video_notice_view_space) != null){
                            rootView.findViewById(R.id.video_notice_view_space).setVisibility(View.GONE);
                        }
                    }
                }
            } else if (msg.getStatus() == 0) {
                noticeView.setVisibility(View.GONE);
                if(rootView.findViewById(R.id.video_notice_view_space) != null){
                    rootView.findViewById(R.id.video_notice_view_space).setVisibility(View.GONE);
                }
                noticeText.setText("");
            }
        }

        @Override
        public void onGoodsRemoved(LiveGoodsBean data) {
            if (LiveRoomState.getInstance().isActiveStatus()) {
                return;
            }

            // Once the finished layout is up (only onLiveFinished sets goodsDialogShowing) the
            // on-screen goods card is just hidden.
            if (goodsDialogShowing) {
                if (goodsOnScreenLayout != null) goodsOnScreenLayout.hide();
                return;
            }
            // Operate 0 removes the item from the on-screen card by item id; operate 1 makes it
            // the selected card, passing the current clear-screen flag.
            if (data.getOperate() == 0) {
                if (goodsOnScreenLayout != null) {
                    goodsOnScreenLayout.removeGoodsById(data.getItemId());
                }

            } else if (data.getOperate() == 1) {
                if (goodsOnScreenLayout != null) {
                    goodsOnScreenLayout.setSelectedGoods(data,LiveRoomState.getInstance().getLoadingData().getValue());
                }
            }
        }

        @Override
        public void onCountChanged(int count) {
            if (LiveRoomState.getInstance().isActiveStatus()) {
                return;
            }

            //0 为未禁言 1为禁言
            if (count == 0) {
                boostEntranceLayout.setVisibility(View.GONE);
                LiveRoomState.getInstance().setMuted(false);
            } else if (count == 1) {
                // When the flag is 1 the boost entrance is shown unless the screen is cleared, it
                // stays hidden during goods explanation, and its exposure is tracked.
                LiveRoomState.getInstance().setMuted(true);
                if(!goodsExplaining){
                    boostEntranceLayout.setVisibility(LiveRoomState.getInstance().getLoadingData().getValue() ? View.GONE : View.VISIBLE);
                    LiveTracker.trackLiveExposure(LiveRoomState.getInstance(), boostEntranceLayout, "boost_entrance");
                }
            }
        }

        @Override
        public void onEnd() {
            // The follow guide is offered only outside active status and goods explanation, when
            // the user does not follow the shop, and more than 60000 ms after lastActivityTime;
            // showing it stamps a new lastActivityTime.
            if (LiveRoomState.getInstance().isActiveStatus() || goodsExplaining) {
                return;
            }
            if((Boolean) LiveRoomState.getInstance().getJoinData().getValue()){
                return;
            }
            if((System.currentTimeMillis() - lastActivityTime) <= (1000 * 60)){
                return;
            }
            showFocusGuide(LiveRoomState.getInstance().getIndexData().getValue().getShopInfo().getShopLogo(), LiveRoomState.getInstance().getIndexData().getValue().getShopInfo().getShopName());
            lastActivityTime = System.currentTimeMillis();
        }

        @Override
        public void onNum(WDNumMsg msg) {
            if (LiveRoomState.getInstance().isActiveStatus()) {
                return;
            }
            if(msg == null ){
                return;
            }
            Log.i("WDNumMsg",""+msg.toString());
            // Pushes the next like reload 30 s out before applying the counts.
            loadingLayout.removeCallbacks(hideNoticeTask);
            long delayMillis = 1000 * 30;
            loadingLayout.postDelayed(hideNoticeTask,delayMillis);
            if(LiveRoomState.getInstance() == null || LiveRoomState.getInstance().getLikeData().getValue() == null){
            }else if(LiveRoomState.getInstance().getLikeData().getValue().pv <= msg.getPv()){
                LiveRoomState.getInstance().getLikeData().getValue().pv = msg.getPv();
                viewCountText.setText(msg.getPvStr() + "观看");
            }
            if (chatPresenter == null || LiveRoomState.getInstance().getLikeData().getValue() == null) {
            }else if(LiveRoomState.getInstance().getLikeData().getValue().like <= msg.getLike()){
                LiveRoomState.getInstance().getLikeData().getValue().like = msg.getLike();
                tweetView.setTweetText(msg.getLikeStr(),msg.getLike());
            }
        }

        @Override
        public void onActivityMsg(WDActivityMsg msg) {
            if (LiveRoomState.getInstance().isActiveStatus()) {
                return;
            }
            if(msg == null ){
                return;
            }
            // A rank name stores the rank type, sets the fullscreen flag and shows the badge;
            // under clear screen or explanation the badge stays hidden but the text is still set
            // for later. An empty name hides it and clears the flag.
            if(!TextUtils.isEmpty(msg.getRankName())){
                LiveRoomState.getInstance().setPageIndex(msg.getRankType());
                if(!LiveRoomState.getInstance().getLoadingData().getValue() && !goodsExplaining){
                        rankLayout.setVisibility(View.VISIBLE);
                        rankText.setText(msg.getRankName());
                        LiveRoomState.getInstance().setFullscreen(true);
                }else{
                    rankLayout.setVisibility(View.GONE);
                    rankText.setText(msg.getRankName());
                    LiveRoomState.getInstance().setFullscreen(true);
                }
            }else{
                rankLayout.setVisibility(View.GONE);
                LiveRoomState.getInstance().setFullscreen(false);
            }
        }


        @Override
        public void onAward(WDAwardMsg msg) {
            if (msg == null) {
                return;
            }
            if (LiveRoomState.getInstance().isActiveStatus()) {
                return;
            }
            // Unlike the goods filter, the lottery filter needs an exact live id match; an empty
            // id on either side still lets the message through.
            if(msg != null && !TextUtils.isEmpty(msg.getLiveId())
                    && !TextUtils.isEmpty(liveId) && !msg.getLiveId().equals(liveId)){
                return;
            }
            if (!isVisible()) return;
            if (goodsExplaining) return;
            WDBLivePullActivity mActivity = (WDBLivePullActivity) getActivity();
            if (mActivity == null || mActivity.isLiveLandScape()) return;
            FragmentManager currentFragmentManager = getFragmentManager();
            // A DialogFragment shown after state has been saved would throw, so the result is
            // dropped in that case.
            if (currentFragmentManager == null || currentFragmentManager.isStateSaved() || currentFragmentManager.isDestroyed()) {
                return;
            }
            // The controller records the result and decides visibility; a visible result first
            // closes dialogs for the same activity before the result dialog opens.
            LotteryResultState resultState = lotteryManager == null
                    ? LotteryResultState.hidden()
                    : lotteryManager.recordResult(
                        liveId,
                        msg.getLiveId(),
                        msg.getId(),
                        msg.getStatus(),
                        msg.getItemName(),
                        msg.getHeadImg(),
                        msg.getLink(),
                        false,
                        true,
                        false,
                        false);
            if (!resultState.isVisible()) {
                return;
            }

            dismissDialogsForActivity(resultState.getActivityId());
            showResultDialog(resultState);
        }

        //抽奖入口
        @Override
        public void onAwardInfo(WDAwardInfoMsg msg) {
            // Every entry message, even a null one, is logged and bumps the controller's request
            // id before anything else; refreshAwardStatus callbacks compare their captured id with
            // isCurrentRequest.
            WdzbLog.info("[Lottery] realtime entry message: liveId="
                + (msg == null ? "null" : msg.getLiveId())
                + ", activityId=" + (msg == null ? "null" : msg.getId())
                + ", status=" + (msg == null ? "null" : msg.getStatus())
                + ", awardTime=" + (msg == null ? "null" : msg.getLatestAwardTime()));
            if (lotteryManager != null) {
                lotteryManager.bumpRequestId();
            }
            // A null message is handled as status 0 with an award time of 0.
            if (msg == null) {
                refreshEntryState(0, 0L);
                return;
            }

            // requestId only records whether the participation dialog was visible before this
            // message, as 1 or 0.
            int requestId = lotteryManager == null ? 0 : lotteryManager.buildDialogState().isVisible() ? 1 : 0;
            // Status 1 goes through handleActivityChanged, which closes dialogs of a different
            // previous activity. Status 2 for this room, or when either id is empty, closes
            // dialogs for that activity when dismissActivity returns true.
            if (msg.getStatus() == 1) {
                handleActivityChanged(msg.getId());
            } else if (msg.getStatus() == 2 && lotteryManager != null
                    && (TextUtils.isEmpty(msg.getLiveId())
                    || TextUtils.isEmpty(liveId)
                    || liveId.equals(msg.getLiveId()))
                    && lotteryManager.dismissActivity(msg.getId())) {
                dismissDialogsForActivity(msg.getId());
            }
            // The last argument lets renderEntry warn about a vanished entry only when a dialog
            // was visible and the status is not 2.
            renderEntry(msg.getLiveId(), msg.getId(), msg.getStatus(), msg.getLatestAwardTime(), requestId != 0 && msg.getStatus() != 2);
            if (msg.getStatus() == 1) {
                LiveRoomState.getInstance().setAwardInfo(msg);
            }
        }

        //红包抽奖
        @Override
        public void onRedPacketNew(WDRedPacketNewMsg msg) {
            if (msg == null) return;
            // Clears the pending countdown and any earlier end-of-packet hide before the new
            // packet is stored and drawn.
            uiHandler.removeCallbacks(cardTask);
            uiHandler.removeCallbacks(bannerTask);
            LiveRoomState.getInstance().setRedPacket(msg);
            LiveRoomState.getInstance().getBadgeData().setValue(msg.getStatus());
            updateRedPacketView(msg);
        }
        //红包抽奖结束
        @Override
        public void onRedPacketEnd(WDRedPacketEndMsg msg) {
            if (msg == null) return;
            uiHandler.removeCallbacks(bannerTask);
            // An end for the stored packet marks it 2 unless it holds 999, which
            // subscribeRedPacket sets when picked is 1; an end for any other packet stores a new
            // packet built from the end message with status 2.
            final WDRedPacketNewMsg newMsg = LiveRoomState.getInstance().getRedPacket();
            boolean isEqualsNew = newMsg != null && msg.getHongbaoId() != null && msg.getHongbaoId().equals(newMsg.getHongbaoId());
            if (isEqualsNew) {
                if(newMsg.getStatus() != 999){
                    newMsg.setStatus(2);
                }
                LiveRoomState.getInstance().getBadgeData().setValue(newMsg.getStatus());
                LiveRoomState.getInstance().setRedPacket(newMsg);

            } else {
                WDRedPacketNewMsg endMsg = new WDRedPacketNewMsg();
                endMsg.setHongbaoId(msg.getHongbaoId());
                endMsg.setStatus(2);
                endMsg.setWdId(msg.getWdId());
                endMsg.setEndTime(msg.getEndTime());
                endMsg.setStartTime(msg.getStartTime());
                LiveRoomState.getInstance().getBadgeData().setValue(endMsg.getStatus());
                LiveRoomState.getInstance().setRedPacket(endMsg);

            }
            // The badge gets the resulting status at once, and bannerTask decides 60000 ms later
            // whether the entry should go.
            uiHandler.postDelayed(bannerTask,1000 * 60);
        }
        @Override
        public void onMsgAppended(WDMsg msg) {
            if (LiveRoomState.getInstance().isActiveStatus()) {
                return;
            }
            showTopMessage(msg);
        }

        @Override
        public void onMsgModel(BuyingMessage msg) {
            if (msg == null) return;
            if (LiveRoomState.getInstance().isActiveStatus()) {
                return;
            }
            // Buying messages are queued only outside replay, clear screen and goods explanation.
            if(Boolean.TRUE.equals(LiveRoomState.getInstance().getLoadingData().getValue())){
                return;
            }
            if(goodsExplaining) return;
            if (buyingMsgLayout != null) {
                buyingMsgLayout.enqueueNormal(msg);
            }
        }

        @Override
        public void onCommentWithdraw(final WDCommentWithdrawMsg msg) {
            if (LiveRoomState.getInstance().isActiveStatus()) {
                return;
            }
            handleCommentWithdraw(msg);
        }

        @Override
        public void onStart() {
        }

    };

    /**
     * One-second tick that applyEntryState posts while the entry state asks for it; each run
     * applies the controller's entry state again, which may post the next tick.
     */
    private Runnable lotteryRefreshTask = new Runnable() {
        @Override
        public synchronized void run() {
            if (lotteryManager != null) {
                applyEntryState(lotteryManager.getEntryState());
            }
        }
    };
    private Runnable lotteryStartDismiss;
    private Runnable lotteryEndDismiss;
    private Runnable scheduledTask;
    private Runnable delayedUiTask;
    /**
     * Live id this page shows. It is public, and updateLiveId replaces it, clearing the previous
     * room's page state first when the id changes.
     */
    public String liveId;
    private static int defaultDelayMillis = 4000;
    /**
     * LiveRoomViewModel used for network calls and comments; it is assigned in onCreateView, so
     * listener callbacks arriving earlier see null, which notifyWithFlags checks for.
     */
    private LiveRoomViewModel chatPresenter;
    /**
     * Subtitle coordinator, null whenever subtitles are not set up for the room; each use checks
     * it, and onDestroyView terminates and clears it.
     */
    private SubtitleCoordinator subtitleController;
    private View rootView;
    private LinearLayout rankLayout;
    private View actionView;
    /**
     * Time of the last follow-guide prompt or marked user activity; onEnd waits more than 60000 ms
     * past it before showing the guide again.
     */
    private long lastActivityTime = 0L;
    private EchoTracker countdownTimer = new EchoTracker("", 10000L);
    /**
     * Rate gate for unknown-gift metadata refreshes: tryAcquire returns null while a refresh is in
     * flight or throttled, and each refresh result gives its ticket back in isRefreshStillValid.
     */
    private PurpleVRateGate cooldownTimer = new PurpleVRateGate(10000L);
    private long lastIdleCheckTime = 0L;

    /**
     * Countdown tick for a packet that has not started: updateRedPacketView reposts it every 1000
     * ms until the start time is reached, then switches to the running text. With no stored packet
     * it hides the entry.
     */
    private Runnable cardTask = new Runnable() {
        @Override
        public synchronized void run() {
            WDRedPacketNewMsg msg = LiveRoomState.getInstance().getRedPacket();
            if(msg == null){
                LiveRoomState.getInstance().setNotified(false);
                redPacketLayout.setVisibility(View.GONE);
                return;
            }
            updateRedPacketView(msg);
        }
    };

    /**
     * Checks once a second whether the pinned message expired; it reschedules itself only while a
     * pin exists with an expiry over 1000 ms and stops once the view is detached.
     */
    private Runnable topMessageTask = new Runnable() {
        @Override
        public synchronized void run() {
            if (!isViewAttached()) {
                return;
            }
            if (!expireTopMessage() && lastLikeTime > 0 && durationMillis > 1000) {
                uiHandler.postDelayed(this, 1000);
            }
        }
    };

    private Runnable focusGuideTask = new Runnable() {
        @Override
        public synchronized void run() {
            // Only a user who does not follow the shop is prompted; lastActivityTime is stamped
            // even when shop logo or name is missing and no guide is shown.
            if (!(Boolean) LiveRoomState.getInstance().getJoinData().getValue()) {
                lastActivityTime = System.currentTimeMillis();
                MutableLiveData<LiveIndexBean> data = LiveRoomState.getInstance().getIndexData();
                if (data != null && data.getValue() != null && data.getValue().getShopInfo() != null
                        && data.getValue().getShopInfo().getShopLogo() != null
                        && data.getValue().getShopInfo().getShopName() != null) {
                    showFocusGuide(data.getValue().getShopInfo().getShopLogo(),
                            data.getValue().getShopInfo().getShopName());
                }
            }
        }
    };

    /**
     * Registers with WDMessager at construction; registerWDMessager registers again in onCreate
     * and onDestroy unregisters.
     */
    public LiveFragment() {
        WDMessager.getInstance().register(this);
    }
    private static final String UPGRADE_HINT = "[送出了特效，可升级版本后查看]";
    private LinearLayout operationLayout;
    private TextView tipText;
    private int selectedIndex;
    private int messageCount;
    private boolean pendingRefresh;
    private boolean scrollLocked;
    private long enterTime;
    private long leaveTime;
    private Runnable viewRefreshTask;

    /**
     * Sets the same fields the initializers already set and replaces the message listener and
     * runnables with its own instances before storing the live id. Registration sits in finally,
     * so it runs even when an assignment throws.
     */
    public LiveFragment(String initialLiveId) {
        try {
            dialogShowing = false;
            liveCache = CommentInputState.empty();
            isResumed = false;
            selectedIndex = 0;
            messageCount = 0;
            pendingRefresh = false;
            lastActivityTime = 0L;
            uiHandler = new Handler();
            giftSession = GiftSnapshot.empty();
            giftPanelState = PurpleVGiftPanelState.fromSession(GiftSnapshot.empty());
            countdownTimer = new EchoTracker("", 10000L);
            cooldownTimer = new PurpleVRateGate(10000L);
            giftQueue = new PurpleGiftService();
            autoScroll = true;
            scrollLocked = false;
            goodsExplaining = false;
            enterTime = 0L;
            leaveTime = 0L;
            // This listener differs from the field-initialized one mainly in onText: it forwards
            // the status to LivePlayerManager and reloads the index on '3' instead of showing the
            // finished layout; its onMsg also requires a coordinator before doing anything.
            messageListener = new MessageListener() {

                @Override
                public void onMsg(WDMsg msg) {
                    if (LiveRoomState.getInstance().isActiveStatus()) {
                        return;
                    }
                    if (subtitleController != null) {
                        subtitleController.onMessage(msg);
                        renderSubtitle();
                        scheduleSubtitleHide();
                    }
                }

                @Override
                public void onMsgList(ArrayList<WDMsg> msgs) {
                    if (LiveRoomState.getInstance().isActiveStatus()) {
                        return;
                    }
                    if (commentAdapter == null) {
                        return;
                    }

                    ArrayList<WDMsg> newList = filterGiftMessages(msgs);
                    ArrayList<CommentBean> comments = LiveRoomState.getInstance().convertToComments(newList);
                    if (comments != null) {
                        commentAdapter.addComments(comments);
                    }
                }

                @Override
                public void onGoods(LiveGoodsBean goods) {
                    if (LiveRoomState.getInstance().isActiveStatus()) {
                        return;
                    }
                    // The room filter is written as a positive condition: a null bean, an empty id
                    // on either side, or a room id containing liveId all let the push through.
                    if (goods == null || (TextUtils.isEmpty(goods.getRoomId()) || TextUtils.isEmpty(liveId)
                            || goods.getRoomId().contains(liveId))) {
                        if (!isVisible()) {
                            return;
                        }
                        if (goodsExplaining) {
                            return;
                        }
                        WDBLivePullActivity activity = (WDBLivePullActivity) getActivity();
                        if (activity != null && !activity.isLiveLandScape()) {
                            LiveRoomState.getInstance().setGoods(goods);
                            LiveDialogController.getInstance().showGoodsDialog(getActivity().getSupportFragmentManager(), goods);
                        }
                    }
                }

                @Override
                public void onCoupon(LiveCouponBean bean) {
                    if (LiveRoomState.getInstance().isActiveStatus()) {
                        return;
                    }
                    if (bean == null || (TextUtils.isEmpty(bean.getRoomId()) || TextUtils.isEmpty(liveId)
                            || bean.getRoomId().contains(liveId))) {
                        if (!isVisible()) {
                            return;
                        }
                        if (goodsExplaining) {
                            return;
                        }
                        WDBLivePullActivity activity = (WDBLivePullActivity) getActivity();
                        if (activity != null && !activity.isLiveLandScape()) {
                            LiveRoomState.getInstance().setLiveCoupon(bean);
                            LiveDialogController.getInstance().showCouponFullDialog(getActivity().getSupportFragmentManager(), bean);
                        }
                    }
                }

                @Override
                public void onTextWithCount(String text, int likeCount) {
                    notifyWithFlags(text, likeCount, false, "", true);
                }

                @Override
                public void notifyWithFlags(String text, int likeCount, boolean showAvatar, String userId, boolean doStatPV) {
                    if (LiveRoomState.getInstance().isActiveStatus()) {
                        clearShareFollowNotices();
                        return;
                    }
                    if (chatPresenter != null && LiveRoomState.getInstance().getLoadingData() != null) {
                        if (LiveRoomState.getInstance().getLoadingData().getValue()) {
                            clearShareFollowNotices();
                            bottomContainer.setVisibility(View.INVISIBLE);
                            return;
                        }
                    } else {
                        return;
                    }
                    if (TextUtils.isEmpty(text)) {
                        return;
                    }
                    if (goodsExplaining) {
                        clearShareFollowNotices();
                        bottomContainer.setVisibility(View.INVISIBLE);
                        return;
                    }

                    if (likeCount == 5) {
                        showEnterRoomBubble(text, showAvatar, userId, doStatPV);
                    } else if (likeCount == 7 || likeCount == 8) {
                        // 分享＆关注气泡提示
                        addShareFollowNotice(text, likeCount, showAvatar, userId, doStatPV);
                    }
                }

                @Override
                public void onReset() {
                    if (LiveRoomState.getInstance().isActiveStatus()) {
                        return;
                    }
                    LiveDialogController.getInstance().showWithListener(getActivity(), new LiveDialogController.ReconnectListener() {
                        @Override
                        public void onReconnect() {
                            syncLiveInfo();
                        }

                        @Override
                        public void onCancel() {
                            getActivity().finish();
                        }
                    });
                }

                @Override
                public void onText(String t) {
                    if (LiveRoomState.getInstance().isActiveStatus()) {
                        return;
                    }
                    // Forwards the raw status string to LivePlayerManager instead of
                    // LiveStatusHolder.
                    LivePlayerManager.getInstance().sendText(t);
                    if (subtitleController != null) {
                        if ("2".equals(t)) {
                            subtitleController.onViewingStateChanged(SubtitleViewingState.CLEARED);
                            renderSubtitle();
                        } else if ("1".equals(t)) {
                            subtitleController.updateViewingState(SubtitleViewingState.CLEARED);
                        } else if ("3".equals(t)) {
                            subtitleController.onViewingStateChanged(SubtitleViewingState.TERMINATED);
                            renderSubtitle();
                        }
                    }
                    if ("3".equals(t)) {
                        // Status '3' reloads the index; the index observer then decides between
                        // the finished layout and replay.
                        loadLiveIndex();
                    }
                }

                @Override
                public void onNotice(WDNoticeMsg notice) {
                    if (LiveRoomState.getInstance().isActiveStatus()) {
                        return;
                    }
                    if (notice.getStatus() == 1) {
                        if (!TextUtils.isEmpty(notice.getText())) {
                            noticeText.setText(notice.getText());
                            if (LiveRoomState.getInstance().getLoadingData().getValue() || goodsExplaining) {
                                noticeView.setVisibility(View.GONE);
                                if (rootView.findViewById(R.id.video_notice_view_space) != null) {
                                    rootView.findViewById(R.id.video_notice_view_space).setVisibility(View.GONE);
                                }
                            } else {
                                noticeView.setVisibility(View.VISIBLE);
                                if (rootView.findViewById(R.id.video_notice_view_space) != null) {
                                    rootView.findViewById(R.id.video_notice_view_space).setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else if (notice.getStatus() == 0) {
                        noticeView.setVisibility(View.GONE);
                        if (rootView.findViewById(R.id.video_notice_view_space) != null) {
                            rootView.findViewById(R.id.video_notice_view_space).setVisibility(View.GONE);
                        }
                        noticeText.setText("");
                    }
                }

                @Override
                public void onGoodsRemoved(LiveGoodsBean goodsBean) {
                    if (LiveRoomState.getInstance().isActiveStatus()) {
                        return;
                    }
                    if (goodsDialogShowing) {
                        if (goodsOnScreenLayout != null) {
                            goodsOnScreenLayout.hide();
                        }
                        return;
                    }

                    if (goodsBean.getOperate() == 0) {
                        if (goodsOnScreenLayout != null) {
                            goodsOnScreenLayout.removeGoodsById(goodsBean.getItemId());
                        }
                    } else if (goodsBean.getOperate() == 1) {
                        if (goodsOnScreenLayout != null) {
                            goodsOnScreenLayout.setSelectedGoods(goodsBean, LiveRoomState.getInstance().getLoadingData().getValue());
                        }
                    }
                }

                @Override
                public void onCountChanged(int status) {
                    if (LiveRoomState.getInstance().isActiveStatus()) {
                        return;
                    }
                    if (status == 0) {
                        boostEntranceLayout.setVisibility(View.GONE);
                        LiveRoomState.getInstance().setMuted(false);
                    } else if (status == 1) {
                        LiveRoomState.getInstance().setMuted(true);
                        if (!goodsExplaining) {
                            boostEntranceLayout.setVisibility(LiveRoomState.getInstance().getLoadingData().getValue() ? View.GONE : View.VISIBLE);
                            LiveTracker.trackLiveExposure(LiveRoomState.getInstance(), boostEntranceLayout, "boost_entrance");
                        }
                    }
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onEnd() {
                    if (LiveRoomState.getInstance().isActiveStatus()) {
                        return;
                    }
                    if (goodsExplaining) {
                        return;
                    }
                    // Same minute gate as the other listener: following the shop, or 60000 ms or
                    // less since lastActivityTime, suppresses the guide.
                    if (LiveRoomState.getInstance().getJoinData().getValue() || System.currentTimeMillis() - lastActivityTime <= 60000) {
                        return;
                    }
                    showFocusGuide(LiveRoomState.getInstance().getIndexData().getValue().getShopInfo().getShopLogo(),
                            LiveRoomState.getInstance().getIndexData().getValue().getShopInfo().getShopName());
                    lastActivityTime = System.currentTimeMillis();
                }

                @Override
                public void onNum(WDNumMsg num) {
                    if (LiveRoomState.getInstance().isActiveStatus()) {
                        return;
                    }
                    if (num == null) {
                        return;
                    }
                    // log num
                    Log.i("WDNumMsg", "" + num.toString());

                    loadingLayout.removeCallbacks(hideNoticeTask);
                    loadingLayout.postDelayed(hideNoticeTask, 30 * 1000);
                    if (LiveRoomState.getInstance() != null && LiveRoomState.getInstance().getLikeData().getValue() != null
                            && LiveRoomState.getInstance().getLikeData().getValue().pv <= num.getPv()) {
                        LiveRoomState.getInstance().getLikeData().getValue().pv = num.getPv();
                        viewCountText.setText(num.getPvStr() + "观看");
                    }
                    if (chatPresenter != null
                            && LiveRoomState.getInstance().getLikeData().getValue() != null
                            && LiveRoomState.getInstance().getLikeData().getValue().like <= num.getLike()) {
                        LiveRoomState.getInstance().getLikeData().getValue().like = num.getLike();
                        tweetView.setTweetText(num.getLikeStr(), num.getLike());
                    }
                }

                @Override
                public void onActivityMsg(WDActivityMsg activity) {
                    if (LiveRoomState.getInstance().isActiveStatus()) {
                        return;
                    }
                    if (activity == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(activity.getRankName())) {
                        LiveRoomState.getInstance().setPageIndex(activity.getRankType());
                        if (!(LiveRoomState.getInstance().getLoadingData().getValue()) && !goodsExplaining) {
                            rankLayout.setVisibility(View.VISIBLE);
                            rankText.setText(activity.getRankName());
                            LiveRoomState.getInstance().setFullscreen(true);
                        } else {
                            rankLayout.setVisibility(View.GONE);
                            rankText.setText(activity.getRankName());
                            LiveRoomState.getInstance().setFullscreen(true);
                        }
                    } else {
                        rankLayout.setVisibility(View.GONE);
                        LiveRoomState.getInstance().setFullscreen(false);
                    }
                }

                @Override
                public void onAward(WDAwardMsg awardMsg) {
                    if (awardMsg == null) {
                        return;
                    }

                    if (LiveRoomState.getInstance().isActiveStatus()) {
                        return;
                    }
                    if (awardMsg != null && (TextUtils.isEmpty(awardMsg.getLiveId()) || TextUtils.isEmpty(liveId) || awardMsg.getLiveId().equals(liveId))) {
                        if (!isVisible()) {
                            return;
                        }
                        if (goodsExplaining) {
                            return;
                        }
                        WDBLivePullActivity activity = (WDBLivePullActivity) getActivity();
                        if (activity != null && !activity.isLiveLandScape()) {
                            FragmentManager fragmentManager = getFragmentManager();
                            if (fragmentManager != null) {
                                if (!fragmentManager.isStateSaved()
                                        && !fragmentManager.isDestroyed()) {
                                    LotteryResultState showAwardState = lotteryManager == null
                                            ? LotteryResultState.hidden()
                                            : lotteryManager.recordResult(
                                            liveId,
                                            awardMsg.getLiveId(),
                                            awardMsg.getId(),
                                            awardMsg.getStatus(),
                                            awardMsg.getItemName(),
                                            awardMsg.getHeadImg(),
                                            awardMsg.getLink(),
                                            false,
                                            true,
                                            false,
                                            false
                                    );
                                    if (showAwardState.isVisible()) {
                                        dismissDialogsForActivity(showAwardState.getActivityId());
                                        showResultDialog(showAwardState);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onAwardInfo(WDAwardInfoMsg msg) {
                    WdzbLog.info(
                            "[Lottery] realtime entry message: liveId="
                                    + (msg == null ? "null" : msg.getLiveId())
                                    + ", activityId=" + (msg == null ? "null" : msg.getId())
                                    + ", status=" + (msg == null ? "null" : msg.getStatus())
                                    + ", awardTime=" + (msg == null ? "null" : msg.getLatestAwardTime())
                    );
                    if (lotteryManager != null) {
                        lotteryManager.bumpRequestId();
                    }
                    if (msg == null) {
                        refreshEntryState(0, 0L);
                        return;
                    }

                    // Boolean form of the requestId flag used by the other listener's onAwardInfo.
                    boolean dialogVisible = lotteryManager != null && lotteryManager.buildDialogState().isVisible();
                    if (msg.getStatus() == 1) {
                        handleActivityChanged(msg.getId());
                    } else if (msg.getStatus() == 2 && lotteryManager != null) {
                        if ((TextUtils.isEmpty(msg.getLiveId()) || TextUtils.isEmpty(liveId) || liveId.equals(msg.getLiveId())) && lotteryManager.dismissActivity(msg.getId())) {
                            dismissDialogsForActivity(msg.getId());
                        }
                    }
                    renderEntry(msg.getLiveId(), msg.getId(), msg.getStatus(), msg.getLatestAwardTime(), dialogVisible && msg.getStatus() != 2);
                    if (msg.getStatus() == 1) {
                        LiveRoomState.getInstance().setAwardInfo(msg);
                    }

                }

                @Override
                public void onRedPacketNew(WDRedPacketNewMsg redPacketNew) {
                    if (redPacketNew == null) {
                        return;
                    }
                    // Only the card and banner tasks are removed, so other work posted on
                    // uiHandler keeps running when a new red packet arrives.
                    uiHandler.removeCallbacks(cardTask);
                    uiHandler.removeCallbacks(bannerTask);
                    LiveRoomState.getInstance().setRedPacket(redPacketNew);
                    LiveRoomState.getInstance().getBadgeData().setValue(redPacketNew.getStatus());
                    updateRedPacketView(redPacketNew);
                }

                @Override
                public void onRedPacketEnd(WDRedPacketEndMsg redPacketEnd) {
                    if (redPacketEnd == null) {
                        return;
                    }
                    uiHandler.removeCallbacks(bannerTask);
                    WDRedPacketNewMsg currentPacket = LiveRoomState.getInstance().getRedPacket();
                    if (currentPacket != null && redPacketEnd.getHongbaoId() != null && redPacketEnd.getHongbaoId().equals(currentPacket.getHongbaoId())) {
                        if (currentPacket.getStatus() != 999) {
                            currentPacket.setStatus(2);
                        }
                        LiveRoomState.getInstance().getBadgeData().setValue(currentPacket.getStatus());
                        LiveRoomState.getInstance().setRedPacket(currentPacket);
                    } else {
                        WDRedPacketNewMsg redPacket = new WDRedPacketNewMsg();
                        redPacket.setHongbaoId(redPacketEnd.getHongbaoId());
                        redPacket.setStatus(2);
                        redPacket.setWdId(redPacketEnd.getWdId());
                        redPacket.setEndTime(redPacketEnd.getEndTime());
                        redPacket.setStartTime(redPacketEnd.getStartTime());
                        LiveRoomState.getInstance().getBadgeData().setValue(redPacket.getStatus());
                        LiveRoomState.getInstance().setRedPacket(redPacket);
                    }
                    uiHandler.postDelayed(bannerTask, 60000);
                }

                @Override
                public void onMsgAppended(WDMsg msg) {
                    if (LiveRoomState.getInstance().isActiveStatus()) {
                        return;
                    }
                    showTopMessage(msg);
                }

                @Override
                public void onMsgModel(BuyingMessage purpleVLiveMessage) {
                    if (purpleVLiveMessage == null) {
                        return;
                    }
                    if (LiveRoomState.getInstance().isActiveStatus()) {
                        return;
                    }
                    if (Boolean.TRUE.equals(LiveRoomState.getInstance().getLoadingData().getValue())) {
                        return;
                    }
                    if (goodsExplaining) {
                        return;
                    }
                    if (buyingMsgLayout != null) {
                        buyingMsgLayout.enqueueNormal(purpleVLiveMessage);
                    }
                }

                @Override
                public void onCommentWithdraw(WDCommentWithdrawMsg msg) {
                    if (LiveRoomState.getInstance().isActiveStatus()) {
                        return;
                    }
                    handleCommentWithdraw(msg);
                }
            };
            // The runnables are replaced before any of them can have been posted, so later
            // removeCallbacks calls match the instances that actually get posted.
            bannerTask = new Runnable() {
                @Override
                public synchronized void run() {
                    if (LiveRoomState.getInstance().getBadgeData().getValue() != null
                            && LiveRoomState.getInstance().getBadgeData().getValue() == 2) {
                        uiHandler.removeCallbacks(cardTask);
                        redPacketLayout.setVisibility(View.GONE);
                        LiveRoomState.getInstance().setNotified(false);
                        LiveRoomState.getInstance().setRedPacket((WDRedPacketNewMsg) null);
                    }
                }
            };
            cardTask = new Runnable() {
                @Override
                public synchronized void run() {
                    WDRedPacketNewMsg packet = LiveRoomState.getInstance().getRedPacket();
                    if (packet == null) {
                        LiveRoomState.getInstance().setNotified(false);
                        redPacketLayout.setVisibility(View.GONE);
                        return;
                    }
                    updateRedPacketView(packet);
                }
            };
            lotteryRefreshTask = new Runnable() {
                @Override
                public synchronized void run() {
                    if (lotteryManager != null) {
                        applyEntryState(lotteryManager.getEntryState());
                    }
                }
            };
            viewRefreshTask = new Runnable() {
                @Override
                public synchronized void run() {
                    refreshTopViews();
                    refreshBottomViews();
                }
            };
            focusGuideTask = new Runnable() {
                @Override
                public synchronized void run() {
                    if (!LiveRoomState.getInstance().getJoinData().getValue()) {
                        lastActivityTime = System.currentTimeMillis();
                        MutableLiveData<LiveIndexBean> data = LiveRoomState.getInstance().getIndexData();
                        if (data != null && data.getValue() != null && data.getValue().getShopInfo() != null
                                && data.getValue().getShopInfo().getShopLogo() != null
                                && data.getValue().getShopInfo().getShopName() != null) {
                            showFocusGuide(data.getValue().getShopInfo().getShopLogo(),
                                    data.getValue().getShopInfo().getShopName());
                        }
                    }
                }
            };
            liveId = initialLiveId;
        } finally {
            // 无论初始化是否出错都注册到消息总线
            WDMessager.getInstance().register(this);
        }
    }

    public static LiveFragment newInstance(String liveId) {
        return new LiveFragment(liveId);
    }

    public String getLiveId() {
        return liveId;
    }

    public boolean isGoodsExplaining() {
        return goodsExplaining;
    }

    public void setGoodsExplaining(boolean goodsExplaining) {
        // The flag is stored first so that currentGiftPageState and shouldShowLotteryEntry see the
        // new value. Module tracking is skipped while operationLayout is not bound.
        this.goodsExplaining = goodsExplaining;
        LiveGiftEffectView view = giftEffectView;
        if (view != null) {
            view.setPageState(resolveEffectPageState());
        }
        // Module 2 is reported shown or hidden from the operation layout's current visibility;
        // nothing is reported while the layout is not bound.
        if (operationLayout != null && operationLayout.getVisibility() == View.VISIBLE) {
            LiveTracker.onModuleShown(2);
        } else if (operationLayout != null) {
            LiveTracker.onModuleHidden(2);
        }
        // The new flag is published through explainingData, then the gift button visibility is
        // recomputed.
        LiveRoomState.getInstance().getExplainingData().setValue(this.goodsExplaining);
        updateLotteryEntryVisibility();
    }

    /**
     * Page state is cleared only when the id really changes. Clearing first bumps the history
     * generation, so a pending history callback for the old room is ignored.
     */
    public void updateLiveId(String newLiveId) {
        if (!TextUtils.equals(liveId, newLiveId)) {
            resetForNewLive();
        }
        liveId = newLiveId;
    }

    /**
     * Another room is shown in this page: what belonged to the last one (gift effects, share and
     * enter-room notices, the pinned message, history comments) is cleared.
     */
    /**
     * Brings the header in line with the room state: the follow hint and the rank badge.
     */
    private void refreshTopViews() {
        // The hint is hidden only when followed data is TRUE; null counts as not followed.
        boolean followed = Boolean.TRUE.equals(LiveRoomState.getInstance().getFollowedData().getValue());
        followHintText.setVisibility(followed ? View.GONE : View.VISIBLE);
        rankLayout.setVisibility(LiveRoomState.getInstance().isRankShown() ? View.VISIBLE : View.GONE);
    }

    /**
     * Brings the bottom entries (gifts, lottery) in line with the room state.
     */
    private void refreshBottomViews() {
        updateGiftEntryVisibility();
        updateLotteryEntryVisibility();
    }

    private void resetForNewLive() {
        clearGiftEffects();
        clearShareFollowNotices();
        cancelEnterRoomBubble();
        hideTopMessage();
        resetHistoryComments();
    }
    private TweetView imgNiceAnimation;
    private TweetFloatAnimator bottomPanel;
    private NetWorkChangeUtil.NetWorkChangeObserver networkObserver;
    private Runnable delayedRunnable;
    private String pendingAction;
    private PurpleVGiftSender giftSender;
    private MockPurpleVService purpleService;
    private PurpleVLiveMockDriver liveMockDriver;
    private int panelGeneration;
    private boolean liveDataLoaded;
    private GiftSnapshot giftSnapshot;

    /**
     * Order matters: the lottery controller and view model come first, LiveRoomState is reset
     * before views and observers bind to it, and the loading layout's first-load callback starts
     * the permission check only for logged-in users.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.i("LiveFragment ", "LiveFragment onCreateView  " + liveId);

        // panelGeneration changes on each view creation and destruction, so gift send and balance
        // callbacks started for an older view fail their generation check.
        panelGeneration++;

        // The controller lives in a view model, so its state survives view recreation; the entry
        // is enabled again here after onStop or onDestroyView disabled it.
        lotteryManager = ViewModelProviders.of(this).get(LotteryViewModel.class).getHolder();
        lotteryManager.enableEntry();

        rootView = inflater.inflate(R.layout.wdb_live_fragment, container, false);
        applyStatusBarMargin();
        chatPresenter = ViewModelProviders.of(this).get(LiveRoomViewModel.class);
        // Invalidates any pending history callback left from a previous view before the room state
        // is reset.
        resetHistoryComments();
        LiveRoomState.getInstance().reset();
        initLiveData();
        initViews();
        initObservers();
        observeViewerCount();
        bindClickListeners();
        loadingLayout.showLoadingOnlyFirst(new WDLoadingLayout.LoadingCallback() {
            @Override
            public synchronized void onLoading() {
                if (WdLogin.getInstance().isLogin()) {
                    checkWatchPermission();
                }
            }
        });
        // Keeps the screen on while the room is shown, and SOFT_INPUT_ADJUST_NOTHING stops the
        // keyboard from resizing the layout.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state is only logged; super receives null, so the fragment manager restores no
        // child fragments and the page starts fresh.
        if (savedInstanceState != null) {
            Log.i("LiveFragment ", "f savedInstanceState not null--");
        }
        super.onCreate(null);
        Log.i("LiveFragment ", "LiveFragment onCreate  " + liveId);
        registerWDMessager();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // As in onCreate, the saved state is only logged and null is handed to super.
        if (savedInstanceState != null) {
            Log.i("LiveFragment ", "Base f savedInstanceState not null");
        }
        super.onActivityCreated(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("LiveFragment ", "LiveFragment onStart  " + liveId);
        // Logged out, the first start opens the login page and a later start still logged out
        // finishes the activity. Logged in, it loads view counts and starts the like-reload and
        // like-send loops.
        if (!WdLogin.getInstance().isLogin()) {
            if (isLoaded) {
                getActivity().finish();
            } else {
                isLoaded = true;
                WdLogin.getInstance().jumpToLoginPage(getActivity());
            }
        } else {
            chatPresenter.loadLivePv();
            loadingLayout.post(hideNoticeTask);
            loadingLayout.post(deferredTask);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i("LiveFragment ", "LiveFragment onAttach  " + liveId);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("LiveFragment ", "LiveFragment onDetach  " + liveId);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing or hiding re-evaluates the lottery session and moves the gift effects to the
        // derived page state.
        evaluateLotteryAccess(isFragmentActive());
        if (giftEffectView != null) {
            giftEffectView.setPageState(resolveEffectPageState());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before onCreateView, so the work waits until the root view exists.
        if (rootView != null) {
            evaluateLotteryAccess(isFragmentActive());
            if (giftEffectView != null) {
                giftEffectView.setPageState(resolveEffectPageState());
            }
        }
    }

    @Override
    public void onResume() {
        // The whole body sits in a Throwable catch: a failing step is printed and the steps after
        // it are skipped rather than crashing the page.
        try {
            super.onResume();
            isResumed = true;
            // Dialog references are found again by tag because the fragment manager may have
            // recreated the dialogs while this fragment's fields still point at older instances or
            // null.
            restorePanelDialogReference();
            restoreParticipationDialog();
            restoreResultDialog();

            Log.i("LiveFragment ", "LiveFragment onResume  " + liveId);
            // Outside goods explanation the live player is resumed here; during it, only the VOD
            // player is resumed.
            if (!goodsExplaining) {
                LivePlayerManager.getInstance().resume();
            } else {
                VodPlayerManager.getInstance().onPageResume();
            }
            if (giftEffectView != null) {
                giftEffectView.setPageState(resolveEffectPageState());
            }
            if (subtitleController != null) {
                subtitleController.updateViewingState(SubtitleViewingState.SUPPRESSED);
                subtitleController.checkStall();
                renderSubtitle();
            }
            LiveTracker.addLiveIdProperty(this, liveId);
            // The first resume only clears autoScroll. Later resumes reload the index when the
            // stored live has ended, returning before the steps below, and otherwise rejoin the
            // message room.
            if (!autoScroll) {
                LiveIndexBean resumedIndex = LiveRoomState.getInstance().getIndexData().getValue();
                if (resumedIndex != null && resumedIndex.getLiveInfo() != null && resumedIndex.getLiveInfo().isLiveEnd()) {
                    loadLiveIndex();
                    return;
                } else {
                    LiveMsgManager.getInstance().rejoinLiveRoom();
                }
            } else {
                autoScroll = false;
            }
            // Coming back to the page closes the floating mini window.
            if (LiveFloatUtil.getInstance().isShowing()) {
                LiveFloatUtil.getInstance().dismiss();
            }

            // After the server time sync, the entry state is applied again so the countdown text
            // is computed anew.
            WdUtils.syncServerTime(new Runnable() {
                @Override
                public void run() {
                    if (lotteryManager != null) {
                        applyEntryState(lotteryManager.getEntryState());
                    }
                }
            });

            if (lotteryManager != null) {
                lotteryManager.enableEntry();
                evaluateLotteryAccess(isFragmentActive());
            }

            // A pending action is consumed once and handed to the lottery controller
            if (!TextUtils.isEmpty(pendingAction)) {
                String action = pendingAction;
                pendingAction = null;
                if (lotteryManager != null) {
                    handleActionRequest(lotteryManager.requestShareRefresh(action));
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The lottery session is forced inactive with false, effects go to BACKGROUND, and
        // subtitles move to SUPPRESSED before rendering.
        evaluateLotteryAccess(false);
        isResumed = false;
        Log.i("LiveFragment ", "LiveFragment onPause  " + liveId);
        if (giftEffectView != null) {
            giftEffectView.setPageState(PurpleVGiftEffectPageState.BACKGROUND);
        }
        LivePlayerManager.getInstance().unmute();
        VodPlayerManager.getInstance().onPagePause();
        chatPresenter.increaseLikeTimes();
        if (subtitleController != null) {
            subtitleController.onViewingStateChanged(SubtitleViewingState.SUPPRESSED);
            renderSubtitle();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("LiveFragment ", "LiveFragment onStop  " + liveId);
        // Stops both loadingLayout loops and the lottery tick, disables the entry, invalidates any
        // in-flight lottery detail by bumping the generation, and closes an open passphrase
        // composer.
        loadingLayout.removeCallbacks(hideNoticeTask);
        loadingLayout.removeCallbacks(deferredTask);
        uiHandler.removeCallbacks(lotteryRefreshTask);
        if (lotteryManager != null) {
            lotteryManager.disableEntry();
        }
        // Logged before the bump so the log still carries the generation being invalidated.
        logDetailInvalidated("onStop");
        lotteryGeneration++;
        detailRequestActive = false;
        cancelPassphraseFlow();
    }

    @Override
    public void onDestroyView() {
        // Tears down roughly in reverse of creation: comments and bubbles, gift effects and
        // listeners, dialog listeners, lottery state, every uiHandler post, subtitles, players,
        // the message room, the login processor and the network observer.
        resetHistoryComments();
        super.onDestroyView();
        // The bump makes isSendContextValid and refreshBalance reject gift callbacks that finish
        // after the view is gone.
        panelGeneration++;
        Log.i("LiveFragment ", "LiveFragment onDestroyView  " + liveId);
        if (commentAdapter != null) {
            commentAdapter.release();
        }
        clearShareFollowNotices();
        cancelEnterRoomBubble();
        if (buyingMsgLayout != null) {
            buyingMsgLayout.clearAll();
        }
        clearGiftEffects();

        if (giftEffectView != null) {
            giftEffectView.release();
            giftEffectView = null;
        }
        if (backStackListener != null) {
            getChildFragmentManager().removeOnBackStackChangedListener(backStackListener);
            backStackListener = null;
        }

        // Listeners are cleared so a panel dialog that outlives the view cannot call back into
        // this fragment.
        if (giftPanelDialog != null) {
            giftPanelDialog.setGiftSendListener(null);
            giftPanelDialog.setDismissListener(null);
            giftPanelDialog = null;
        }

        cancelPassphraseFlow();
        if (lotteryManager != null) {
            // disableEntry's state goes through applyEntryState, which dismisses the participation
            // dialog when the state is not visible.
            applyEntryState(lotteryManager.disableEntry());
        }
        logDetailInvalidated("onDestroyView");
        lotteryGeneration++;
        detailRequestActive = false;
        if (lotteryParticipationDialog != null) {
            lotteryParticipationDialog.setListener(null);
            lotteryParticipationDialog.dismissAllowingStateLoss();
            lotteryParticipationDialog = null;
        }
        if (lotteryResultDialog != null) {
            // The result dialog only loses its listener here; it is not dismissed.
            lotteryResultDialog.setListener(null);
            lotteryResultDialog = null;
        }

        // Removes every pending task and message on uiHandler, including red packet ticks, bubble
        // hides, lottery ticks and posted gift callbacks.
        uiHandler.removeCallbacksAndMessages(null);

        if (subtitleController != null) {
            subtitleController.onViewingStateChanged(SubtitleViewingState.TERMINATED);
            subtitleController = null;
        }
        if (liveMockDriver != null) {
            liveMockDriver.stopAll();
        }
        if (delayedRunnable != null && uiHandler != null) {
            uiHandler.removeCallbacks(delayedRunnable);
            delayedRunnable = null;
        }
        if (subtitleView != null) {
            subtitleView.renderText("");
            subtitleView = null;
        }
        LivePlayerManager.getInstance().enterBackground();
        LiveMsgManager.getInstance().leaveLiveRoom();
        VodPlayerManager.getInstance().onPageDestroy();
        if (loginPostProcessor != null) {
            WdLogin.getInstance().unRegisterPostProcessor(loginPostProcessor);
            loginPostProcessor = null;
        }
        // The observer object is kept after removal, and initObservers creates one only when the
        // field is null, so the next view reuses it.
        if (null != networkObserver) {
            NetWorkChangeUtil.getInstance().removeObserver(networkObserver, getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("LiveFragment ", "LiveFragment onDestroy  " + liveId);
        // The controller reference is dropped here, so lottery callbacks arriving later see null
        // and return.
        lotteryManager = null;
        unregisterWDMessager();
    }

    private void initLiveData() {
        // Empties any existing comment rows; on the first view the adapter is still null and this
        // step is skipped.
        liveDataLoaded = false;
        LiveFloatUtil.getInstance().setWdId(liveId);
        if (commentAdapter != null) {
            commentAdapter.getData().clear();
            commentAdapter.notifyDataSetChanged();
        }
        try {
            // A failure storing the live id in LiveRoomState finishes the activity.
            LiveRoomState.getInstance().setWfr(liveId);
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().finish();
        }
    }
    private Runnable enterRoomHideTask;
    private View goodsLayoutVod;
    private TextView goodsNumVod;
    private View panelView;
    private WdImageView adGif1;
    private WdImageView adGif2;
    private TextView drawInText;
    private FrameLayout drawInLayout;
    private TextView redPacketText;
    private FrameLayout bottomFrameLayout;
    private TextView redPacketStatus;
    private View horizontalNoFullView;
    private View portraitSurfaceView;
    private View horizontalSurfaceView;
    private RelativeLayout bottomLayout;
    private TextView cleanScreenButton;
    private FragmentManager.OnBackStackChangedListener backStackListener;

    private void initViews() {
        // Binds the inflated views and their inline listeners; it must run after rootView is
        // inflated and before initObservers and bindClickListeners, which rely on these fields.
        badgeImage = rootView.findViewById(R.id.shop_logo);
        shopNameText = rootView.findViewById(R.id.shop_name);
        viewCountText = rootView.findViewById(R.id.live_pv);
        followHintText = rootView.findViewById(R.id.shop_follow);
        liveMoreButton = rootView.findViewById(R.id.live_more_btn);
        contentView = rootView.findViewById(R.id.img_close);
        bottomBarView = rootView.findViewById(R.id.goods_layout);
        goodsLayoutVod = rootView.findViewById(R.id.goods_layout_vod);
        goodsNumVod = rootView.findViewById(R.id.goods_num_vod);
        bottomHintText = rootView.findViewById(R.id.tv_comment);
        rootContainer = rootView.findViewById(R.id.layout_interaction);
        commentList = rootView.findViewById(R.id.recycler_view_interaction);
        followNoticeView = rootView.findViewById(R.id.share_follow_notice);
        statusText = rootView.findViewById(R.id.unread_comments);
        statusText.setOnClickListener(view -> onUnreadCommentsClick(view));
        followGuideView = rootView.findViewById(R.id.img_share);
        maskView = rootView.findViewById(R.id.img_share_vod);
        loadingLayout = rootView.findViewById(R.id.loading);
        countText = rootView.findViewById(R.id.goods_num);
        cleanScreenButton = rootView.findViewById(R.id.clean_screen_btn);
        tweetView = rootView.findViewById(R.id.live_tweet_view);

        bottomContainer = rootView.findViewById(R.id.live_in_room_ll);
        titleText = rootView.findViewById(R.id.live_in_room_text);
        coverImage = rootView.findViewById(R.id.live_in_room_purple_v_icon);

        buyingMsgLayout = rootView.findViewById(R.id.buying_msg_layout);
        giftEffectView = rootView.findViewById(R.id.dynamic_effect_player);
        // The effect view gets the buying-message layout, the IO executor and a supplier that
        // computes the page state whenever asked.
        giftEffectView.bindLayout(buyingMsgLayout, VExecutorManager.INSTANCE.io(), () -> resolveEffectPageState());

        subtitleView = rootView.findViewById(R.id.live_subtitle_view);

        panelView = rootView.findViewById(R.id.shop_layout);
        adGif1 = rootView.findViewById(R.id.ad_gif1);
        adGif2 = rootView.findViewById(R.id.ad_gif2);

        bottomFrameLayout = rootView.findViewById(R.id.live_purple_gift);
        inputLayout = rootView.findViewById(R.id.live__msg_top_rl);

        liveMsgTopAvatar = inputLayout.findViewById(R.id.live_msg_top_av);
        liveMsgTopName = inputLayout.findViewById(R.id.live_msg_top_name);
        countdownText = inputLayout.findViewById(R.id.live_msg_top_content);
        backToLiveLayout = rootView.findViewById(R.id.back_to_live_ll);
        goodsExplainLayout = rootView.findViewById(R.id.switch_full_replay_ll);
        vodPlayerView = rootView.findViewById(R.id.video_view_tx_vod);
        backToLiveIcon = rootView.findViewById(R.id.back_to_live_iv);
        backToLiveIcon.load("https://static.example/img/back_to_live_24_24.gif");
        chatLayout = rootView.findViewById(R.id.comment_ll);
        bottomLayout = rootView.findViewById(R.id.bottom_layout);
        interactionLayout = rootView.findViewById(R.id.layout_interaction_ll);
        // A child back stack entry means the goods-explain fragment is on top: the flag is set,
        // the portrait surface hidden and the live player stopped. Back at zero entries the
        // surface returns and the player resumes; the lottery session is re-evaluated either way.
        getChildFragmentManager().addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener()
        {

            @Override
            public void onBackStackChanged() {
                if (LiveFragment.this.getChildFragmentManager().getBackStackEntryCount() >= 1) {
                    LiveFragment.this.rootView.findViewById(R.id.live_good_explain_container).setVisibility(View.VISIBLE);
                    LiveFragment.this.goodsExplaining = true;
                    if (LiveFragment.this.giftEffectView != null) {
                        LiveFragment.this.giftEffectView.setPageState(LiveFragment.this.resolveEffectPageState());
                    }
                    LiveFragment.this.portraitSurfaceView.setVisibility(View.GONE);
                    LivePlayerManager.getInstance().stop();
                    if (LiveFragment.this.subtitleController != null) {
                        LiveFragment.this.subtitleController.onViewingStateChanged(SubtitleViewingState.CLEARED);
                        LiveFragment.this.renderSubtitle();
                    }
                } else {
                    LiveFragment.this.rootView.findViewById(R.id.live_good_explain_container).setVisibility(View.GONE);
                    LiveFragment.this.goodsExplaining = false;
                    if (LiveFragment.this.giftEffectView != null) {
                        LiveFragment.this.giftEffectView.setPageState(LiveFragment.this.resolveEffectPageState());
                    }
                    LiveFragment.this.portraitSurfaceView.setVisibility(View.VISIBLE);
                    LivePlayerManager.getInstance().resume();
                    if (LiveFragment.this.subtitleController != null) {
                        LiveFragment.this.subtitleController.updateViewingState(SubtitleViewingState.CLEARED);
                    }
                }
                LiveFragment fragment = LiveFragment.this;
                fragment.evaluateLotteryAccess(fragment.isFragmentActive());
            }
        });
        // The switch opens an explanation with no goods bean.
        goodsExplainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveTracker.trackItemDetailSwitchClick();
                LiveFragment.this.showGoodExplain(null);
            }
        });
        backToLiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ends the explanation by clearing the flag and publishing it through closeData,
                // after updating the effect page state.
                LiveFragment.this.goodsExplaining = false;
                if (LiveFragment.this.giftEffectView != null) {
                    LiveFragment.this.giftEffectView.setPageState(LiveFragment.this.resolveEffectPageState());
                }
                LiveTracker.trackBackToLiveClick(0);
                LiveRoomState.getInstance().getCloseData().setValue(LiveFragment.this.goodsExplaining);
            }
        });

        actionLayout = rootView.findViewById(R.id.live_draw_center_ll);
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View view) {
                // Opens the award page only when the index carries a non-empty award URL.
                if (LiveRoomState.getInstance().getIndexData().getValue() != null
                    && !TextUtils.isEmpty(LiveRoomState.getInstance().getIndexData().getValue().getAwardUrl())) {
                    LiveTracker.trackLotteryClick(LiveRoomState.getInstance(), "redemCenter");
                    LiveNavigator.openWebPost(AppUtil.getAppContext(),
                            LiveRoomState.getInstance().getIndexData().getValue().getAwardUrl(),
                            null,
                            null);
                }
            }
        });
        drawInLayout = rootView.findViewById(R.id.draw_in);

        drawInText = rootView.findViewById(R.id.draw_in_text);
        drawInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View view) {
                LiveFragment.this.openLottery();
                LiveTracker.trackLotteryClick(LiveRoomState.getInstance(), "toLottery");
            }
        });

        redPacketLayout = rootView.findViewById(R.id.red_packet_rl);
        redPacketText = rootView.findViewById(R.id.red_packet_text);
        redPacketStatus = rootView.findViewById(R.id.red_packet_time);
        redPacketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View view) {
                // The dialog uses the stored packet's id and times; a click when no packet is
                // stored does nothing.
                WDRedPacketNewMsg data = LiveRoomState.getInstance().getRedPacket();
                if (data != null) {
                    LiveDialogController.getInstance().showTimedDialog(getFragmentManager(),
                            data.getHongbaoId(),
                            data.getStartTime(), data.getEndTime());
                    LiveTracker.trackRedBagClick(LiveRoomState.getInstance(), "toRadBag", -1, -1, -1);
                }
            }
        });
        rankLayout = rootView.findViewById(R.id.live_activity_sort);
        rankText = rootView.findViewById(R.id.live_activity_sort_title);
        rankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View view) {
                LiveDialogController.getInstance().showDialogInContext(getFragmentManager(), getActivity());
                LiveTracker.trackRankEntryClick(LiveRoomState.getInstance(), LiveRoomState.getInstance().getSourceFrom());
            }
        });

        noticeView = rootView.findViewById(R.id.notice_ll);
        noticeText = rootView.findViewById(R.id.notice_text);
        footerLayout = rootView.findViewById(R.id.notice_close);
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View view) {
                try {
                    LiveFragment.this.noticeView.setVisibility(View.GONE);
                    if (LiveFragment.this.rootView.findViewById(R.id.video_notice_view_space) != null) {
                        LiveFragment.this.rootView.findViewById(R.id.video_notice_view_space).setVisibility(View.GONE);
                    }
                    LiveFragment.this.noticeText.setText("");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        boostEntranceLayout = rootView.findViewById(R.id.live_help_sort);
        boostEntranceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View view) {
                LiveTracker.trackLiveClick(LiveRoomState.getInstance(), "boost_entrance");
                LiveTracker.trackLiveExposure(LiveRoomState.getInstance(), null, "boost_list");
                // Choosing the boost action in the dialog opens the share dialog.
                LiveDialogController.getInstance().showCallbackDialog(getActivity().getSupportFragmentManager(), new LiveDialogController.BoostRushListener() {
                    @Override
                    public synchronized void onBoostRush() {
                        LiveFragment.this.showShareDialog();
                    }
                });
            }
        });

        followedBadgeView = rootView.findViewById(R.id.img_share_money);
        closeIcon = rootView.findViewById(R.id.make_money);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View view) {
                // A tap loads fans info with isFromUser true, which opens the go page when the
                // user does not yet qualify.
                LiveFragment.this.loadFansInfo(true);
            }
        });
        couponLayout = rootView.findViewById(R.id.live_coupon);
        addMockButton();

        goodsOnScreenLayout = rootView.findViewById(R.id.goods_onscreen);
        goodsOnScreenLayout.setGoodsClickListener(getActivity(), new GoodsOnScreenLayout.GoodsClickListener()
        {
            @Override
            public void onGoodsClick(LiveGoodsBean liveGoodsDO) {
                if (liveGoodsDO == null) {
                    return;
                }

                NullMap<String, Object> map = new NullMap<String, Object>(3);
                map.put("itemId", liveGoodsDO.getItemId());
                map.put("liveId", chatPresenter.getLiveId());
                WDUT.trackClickEvent("itemList", map);

                // Type 4 items with an H5 URL open as a web page; other items open product detail
                // when isJumpDetail is true, and otherwise track the SKU and cart clicks and open
                // the SKU dialog with a live-id based argument.
                if (liveGoodsDO.getItemType() != null
                        && liveGoodsDO.getItemType().intValue() == 4
                        && !TextUtils.isEmpty(liveGoodsDO.getH5ItemUrl())) {
                    LiveNavigator.openWebPost(AppUtil.getAppContext(),
                            liveGoodsDO.getH5ItemUrl(),
                            null,
                            null);
                } else {
                    if (liveGoodsDO.isJumpDetail()) {
                        LiveNavigator.openProduct(getActivity(), liveGoodsDO.getItemId(), "", chatPresenter.getLiveId());
                    } else {
                        NullMap<String, Object> skuArgs = new NullMap<String, Object>(1);
                        skuArgs.put("itemId", liveGoodsDO.getItemId());
                        WDUT.trackClickEvent("itemcard_sku", skuArgs);

                        NullMap<String, Object> addCartArgs = new NullMap<String, Object>(3);
                        addCartArgs.put("actionName", "go_cart");
                        addCartArgs.put("itemId", liveGoodsDO.getItemId());
                        addCartArgs.put("liveId", chatPresenter.getLiveId());
                        WDUT.trackClickEvent("addCart", addCartArgs);

                        WdTransaction.getInstance().showSkuDialog(liveGoodsDO.getItemId(),
                                "0",
                                true,
                                new SkuEvent(),
                                true,
                                false,
                                "",
                                String.format(getString(R.string.wdb_live_buy_wfr),
                                        chatPresenter.getLiveId()));
                    }
                }
            }

            @Override
            public void onMoreClick() {
                LiveDialogController.getInstance().showLiveDialog(getActivity().getSupportFragmentManager(), new GoodsAdapter.GoodsSelectListener()
                {
                    @Override
                    public void onGoodsSelected(LiveGoodsBean goodsInfo) {
                        showGoodExplain(goodsInfo);
                    }
                });
            }
        });

        tweetView.setTweetCallBack(new TweetView.TweetCallback()
        {
            @Override
            public void onTweet() {
                NullMap<String, Object> map = new NullMap<String, Object>(1);
                map.put("shopId", LiveRoomState.getInstance().getPageUrl());
                WDUT.trackClickEvent("giveThumbs-up", map);
                chatPresenter.increaseLikeTimes();
                LiveTracker.trackStatusClick(LiveRoomState.getInstance(), "like");
                // Each like tap pushes the next like reload 30 s out.
                loadingLayout.removeCallbacks(hideNoticeTask);
                loadingLayout.postDelayed(hideNoticeTask, 30 * 1000);
            }

            @Override
            public void onAnimationEnd2() {
                // The float animation starts after the tap animation ends.
                bottomPanel.start();
            }
        });
        bottomPanel = TweetFloatAnimator.create(getActivity())
                .setAnchorView(tweetView)
                .setSize(AppUtil.DensityUtil.dip2px(getActivity(), 25),
                        AppUtil.DensityUtil.dip2px(getActivity(), 25));
        setupCommentList();
        playerView = rootView.findViewById(R.id.video_view_tx);
        bannerView = rootView.findViewById(R.id.live_h_full_view);
        horizontalNoFullView = rootView.findViewById(R.id.live_h_no_full_view);
        cardView = rootView.findViewById(R.id.horizontal_back);
        portraitSurfaceView = rootView.findViewById(R.id.portrait_screen_surface);
        horizontalSurfaceView = rootView.findViewById(R.id.horizontal_screen_surface);
        // When the finished layout was already shown, newly bound views are hidden again.
        if (goodsDialogShowing) {
            hideOptionalViews();
        }
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Orientation requests can throw; failures are printed and ignored.
                try {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        horizontalNoFullView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void onUnreadCommentsClick(View view) {
        CommentAdapter commentAdapter = this.commentAdapter;
        if (commentAdapter != null) {
            commentAdapter.autoScrollToBottom();
        }
    }

    private void showGoodExplain(LiveGoodsBean liveGoodsBean) {
        // The live player stops and the flag is set before effects and subtitles are updated, so
        // their page state already reflects the explanation.
        LivePlayerManager.getInstance().stop();
        goodsExplaining = true;
        if (giftEffectView != null) {
            giftEffectView.setPageState(resolveEffectPageState());
        }
        if (subtitleController != null) {
            subtitleController.onViewingStateChanged(SubtitleViewingState.CLEARED);
            renderSubtitle();
        }
        String goodsExplainId = liveGoodsBean != null ? liveGoodsBean.getItemId() : "";
        // In active status the explain fragment is pushed on the child back stack, which the back
        // stack listener reacts to; otherwise the VOD player is bound and plays the item's explain
        // URL after publishing closeData.
        if (LiveRoomState.getInstance().isActiveStatus()) {
            LiveReplayGoodExplainFragment explainFragment = LiveReplayGoodExplainFragment.newInstance(goodsExplainId);
            getChildFragmentManager()
                    .beginTransaction().replace(R.id.live_good_explain_container, explainFragment)
                    .addToBackStack("good_explain")
                    .commitAllowingStateLoss();
        } else {
            VodPlayerManager.getInstance().bindPlayerView(true, vodPlayerView);
            LiveRoomState.getInstance().getCloseData().setValue(goodsExplaining);
            VodPlayerManager.getInstance().playUrl(liveGoodsBean.getItemExplainUrl(), true);
        }
    }

    /**
     * Swaps to the landscape surface, refreshes the player, re-evaluates the lottery session and
     * suppresses subtitles.
     */
    public void showLandscapeView() {
        portraitSurfaceView.setVisibility(View.GONE);
        horizontalSurfaceView.setVisibility(View.VISIBLE);
        if (giftEffectView != null) {
            giftEffectView.setPageState(resolveEffectPageState());
        }
        LivePlayerManager.getInstance().refresh();
        evaluateLotteryAccess(isFragmentActive());
        if (subtitleController != null) {
            subtitleController.onViewingStateChanged(SubtitleViewingState.SUPPRESSED);
            renderSubtitle();
        }
        // A tap on the video layout toggles the landscape overlay and reports player state 8 when
        // hiding it and 0 when showing it.
        rootView.findViewById(R.id.video_view_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (horizontalSurfaceView.getVisibility() == View.VISIBLE) {
                    horizontalSurfaceView.setVisibility(View.GONE);
                    if (giftEffectView != null) {
                        giftEffectView.setPageState(resolveEffectPageState());
                    }
                    LivePlayerManager.getInstance().setPlayerState(8);
                } else if (portraitSurfaceView.getVisibility() == View.GONE) {
                    horizontalSurfaceView.setVisibility(View.VISIBLE);
                    if (giftEffectView != null) {
                        giftEffectView.setPageState(resolveEffectPageState());
                    }
                    LivePlayerManager.getInstance().setPlayerState(0);
                }
            }
        });
    }

    public void showPortraitView() {
        portraitSurfaceView.setVisibility(View.VISIBLE);
        horizontalSurfaceView.setVisibility(View.GONE);
        if (giftEffectView != null) {
            giftEffectView.setPageState(resolveEffectPageState());
        }
        // Switches the player line when returning to portrait, then lets subtitles check for a
        // stall and render.
        LivePlayerManager.getInstance().switchLine();
        evaluateLotteryAccess(isFragmentActive());
        if (subtitleController != null) {
            subtitleController.updateViewingState(SubtitleViewingState.SUPPRESSED);
            subtitleController.checkStall();
            renderSubtitle();
        }

    }

    private void handleFollowResult() {
        // Asks the server whether the shop is followed; only TRUE marks join data and switches an
        // open follow guide to its followed state. Errors are ignored.
        chatPresenter.checkShopCollected(new ApiCallback<Boolean>()
        {
            @Override
            public void onSuccess(Boolean result, int statusCode, ThorStatus thorStatus) {
                if (!Boolean.TRUE.equals(result)) {
                    return;
                }
                LiveRoomState.getInstance().getJoinData().setValue(true);
                if (focusGuideDialog != null
                        && focusGuideDialog.isAdded()
                        && !LiveRoomState.getInstance().isActiveStatus()) {
                    focusGuideDialog.showFollowed();
                }
            }

            @Override
            public void onError(int statusCode, ThorException throwable) {
            }
        });
    }

    private void showFocusGuide(String shopLogo, String shopName) {
        // At most one guide at a time, none under clear screen, and none while another dialog
        // fragment is showing; onDismissed clears the field so a later prompt can show.
        Boolean value = LiveRoomState.getInstance().getLoadingData().getValue();
        if (Boolean.TRUE.equals(value)) {
            return;
        }
        if (focusGuideDialog != null) {
            return;
        }
        if (isDialogShowing()) {
            return;
        }
        focusGuideDialog = LiveFocusGuideDialog.newInstance(shopLogo, shopName);
        focusGuideDialog.setListener(new LiveFocusGuideDialog.FocusGuideListener()
        {
            @Override
            public void onFollow() {
                handleFollowResult();
            }

            @Override
            public void onDismissed() {
                focusGuideDialog = null;
            }
        });
        LiveDialogController.getInstance().showFocusGuideDialog(getActivity().getSupportFragmentManager(),
                focusGuideDialog);
    }

    /**
     * Whether a dialog other than the focus guide is currently shown.
     */
    private boolean isDialogShowing() {
        if (getActivity() == null) {
            return false;
        }
        List<Fragment> fragmentList = getActivity().getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof DialogFragment
                    && fragment.isAdded()
                    && !(fragment instanceof LiveFocusGuideDialog)) {
                return true;
            }
        }
        return false;
    }
    private long durationMillis;
    boolean enabled;

    /**
     * Needs the index with live info. Enters the message room with the display name and avatar,
     * attaches messageListener, then rebuilds the subtitle session; called when history comments
     * finish and on reconnect.
     */
    private void syncLiveInfo() {
        if (LiveRoomState.getInstance().getIndexData() == null) {
            return;
        }
        if (LiveRoomState.getInstance().getIndexData().getValue() == null) {
            return;
        }
        if (LiveRoomState.getInstance().getIndexData().getValue().getLiveInfo() == null) {
            return;
        }
        Context context = getActivity() == null ? getContext() : getActivity();
        LiveMsgManager.getInstance().enterLiveRoom(LiveRoomState.getInstance().getIndexData().getValue().getLiveInfo(), context,
                LiveRoomState.getInstance().getDisplayName(),
                LiveRoomState.getInstance().getAvatarUrl());
        LiveMsgManager.getInstance().setListener(messageListener);
        restartSubtitles();
    }



    // -----------------------------------------------------------------------
    //  Subtitle
    // -----------------------------------------------------------------------

    private void restartSubtitles(){
        createSubtitleSession(false);
    }

    private boolean ensureSubtitleSession() {
        if (!isSubtitleEnabled()) return false;
        if (subtitleController == null) createSubtitleSession(true);
        return subtitleController != null;
    }

    private void createSubtitleSession(boolean forUserVisibility) {
        // Without translation, and outside the user-visibility path, the coordinator is cleared; a
        // missing group id or subtitle view also clears it.
        if (!isTranslateEnabled() && (!forUserVisibility || !isSubtitleEnabled())) {
            subtitleController = null;
            return;
        }

        String groupId = LiveRoomState.getInstance().getIndexData().getValue() != null && LiveRoomState.getInstance().getIndexData().getValue().getLiveInfo() != null
                ? LiveRoomState.getInstance().getIndexData().getValue().getLiveInfo().getGroupid() : null;
        if (groupId == null || subtitleView == null) {
            subtitleController = null;
            return;
        }
        // Widths come from density: with density 3 on a 1080 px wide screen, maxWidth = min(765,
        // 1020) = 765 px and slot 1 gets 1080 − 30 = 1050 px.
        float density = getResources().getDisplayMetrics().density;
        float screenWidth = getResources().getDisplayMetrics().widthPixels;
        float maxWidth = Math.min(255f * density, screenWidth - 20f * density);
        int slot1MaxWidth = Math.max(1, (int)(screenWidth - 10f * density));
        subtitleView.layoutSlots(maxWidth, slot1MaxWidth);
        // The coordinator measures text through the subtitle view and reads time from
        // elapsedRealtime, which does not jump when the wall clock is changed.
        subtitleController = new SubtitleCoordinator(groupId, this::measureSubtitleText, maxWidth, SystemClock::elapsedRealtime);
        if(BPluginDebugUtil.isDebug()) {
            subtitleController.setStatsListener((v, a, b, c, d, e) ->
                    applySubtitleLayout(v, a, b, c, d, e));
        }
    }

    private float measureSubtitleText(String text) {
        return subtitleView.measureText2(text);
    }

    private void applySubtitleLayout(final int received,final int lost,final int extended,final int rewritten,final int duplicated,final int outOfOrder) {
        if (this.subtitleView != null) {
            this.subtitleView.showDebugStats(received, lost, extended, rewritten,duplicated,outOfOrder);
        }
    }

    private boolean isTranslateEnabled() {
        return LiveRoomState.getInstance().getIndexData().getValue() != null
                && LiveRoomState.getInstance().getIndexData().getValue().getLiveInfo() != null
                && LiveRoomState.getInstance().getIndexData().getValue().getLiveInfo().isTranslateFlag();
    }
    //  UI rendering
    private void updateSubtitleToggle() {
        WDBLivePullActivity activity = getActivity() instanceof WDBLivePullActivity
                ? (WDBLivePullActivity) getActivity() : null;

        // The subtitle menu item is shown only in portrait, outside replay,
        // and while translation is on.
        boolean showSubtitlesButton = activity != null
                && !activity.isLiveLandScape()
                && !(LiveRoomState.getInstance().isActiveStatus())
                && subtitleController != null
                && isTranslateEnabled();
        // The toggle callback flips the coordinator's enabled flag and renders again.
        LiveDialogController.getInstance().showMorePopupWindow(getActivity(), liveMoreButton, showSubtitlesButton, subtitleController != null && subtitleController.isEnabled(),
                ()->{toggleSubtitleVisible();});
    }

    private void toggleSubtitleVisible(){
        if (subtitleController != null) {
            subtitleController.setEnabled(!subtitleController.isEnabled());
            renderSubtitle();
        }
    }

    private void renderSubtitle() {
        if (subtitleView==null||subtitleController == null) {
            return;
        }
        // A pending scroll command takes precedence; without one the current text is appended.
        final SubtitleScrollCommand command = subtitleController.getCommand();
        final String text = subtitleController.getText();

        Log.d("LiveFragment", "renderSubtitle: cmd=" + (command != null ? command.type : "null")
                + " text=[" + text.replace("\n", "\\n") + "]"
                + " visibleLineCount=" + subtitleView.getVisibility());

        if (command != null) {
            subtitleView.applyCommand(command);
        } else {
            subtitleView.appendText(text);
        }
    }

    /**
     * Re-render the subtitles after 5 s if the controller then reports a stall.
     */
    private void scheduleSubtitleHide() {
        if (subtitleController != null && uiHandler != null) {
            // Each message replaces the previous pending check, so the stall check runs 5 s after
            // the latest message.
            if(delayedRunnable != null){
                uiHandler.removeCallbacks(delayedRunnable);
            }
            delayedRunnable = new Runnable() {
                @Override
                public void run() {
                    if(LiveFragment.this.subtitleController != null && LiveFragment.this.subtitleController.checkStall()){
                        renderSubtitle();
                    }
                }
            };
            uiHandler.postDelayed(delayedRunnable, 5000L);
        }
    }

    /**
     * Whether the current state should display the subtitle area.
     * Checks: not in replay, portrait mode, no goods explanation.
     */
    private boolean shouldShowSubtitle() {
        if (LiveRoomState.getInstance().isActiveStatus()) return false;
        if (subtitleController == null) return false;
        if (!(getActivity() instanceof WDBLivePullActivity)) return false;
        final WDBLivePullActivity act = (WDBLivePullActivity) getActivity();
        if (act.isLiveLandScape()) return false;
        if (goodsExplaining) return false;
        return true;
    }
    // ---------------------------------------------------------------------------
    //  Gift message handling
    // ---------------------------------------------------------------------------

    private ArrayList<WDMsg> filterGiftMessages(ArrayList<WDMsg> msgList) {
        // Null or empty input is returned as is. Gift-type messages are played as remote,
        // non-priority effects and left out; all other entries, nulls included, are kept in order.
        if (msgList == null || msgList.isEmpty()) return msgList;

        final ArrayList<WDMsg> filtered = new ArrayList<>();
        for (WDMsg msg : msgList) {
            if (msg != null && PurpleVGiftMessage.isVGiftMessageType(msg.getType())) {
                PurpleVGiftMessage giftMsg = parseGiftMessage(msg);
                WdzbLog.info("[PurpleVGiftEcho] page consumes remote 205: msgId=" + msg.getMsgId()
                                + ", giftId=" + giftMsg.getGiftId()
                                + ", sendUserId=" + giftMsg.getSendUserId()
                                + ", playLightEffect=true, playLargeEffect=true");
                playGiftEffect(giftMsg, msg.getMsgId(), false, msg.getTimeStamp());
            } else {
                filtered.add(msg);
            }
        }
        return filtered;
    }

    private void playGiftEffect(PurpleVGiftMessage giftMsg, String msgId, boolean priority, String ts) {
        // Nothing plays without an effect view, a message and an active session.
        if (giftEffectView == null || giftMsg == null || giftSession == null || !giftSession.isPvActive()) return;
        PurpleVGift gift = findGiftById(giftMsg.getGiftId());
        // An unknown gift id starts a throttled metadata refresh, but the message is still
        // enqueued with a null gift and the current page state.
        if (gift == null) {
            refreshUnknownGift(giftMsg.getGiftId());
        }
        giftEffectView.enqueueGift(gift, giftMsg, msgId, priority, ts, giftMaterialCache, resolveEffectPageState());
    }


    private void clearGiftEffects() {
        if (giftEffectView != null) {
            giftEffectView.resume();
        }
        // Calls resume on the effect view and resets the unknown-gift rate gate.
        cooldownTimer.reset();
    }

    /**
     * Refresh gift metadata when an unknown giftId arrives, gated by the rate gate.
     * The returned gift list replaces the session's gifts and the panel state.
     */
    private void refreshUnknownGift(String giftId) {
        // Only sessions whose LiveSource is special refresh metadata, and never for an empty gift
        // id.
        if (TextUtils.isEmpty(giftId) || liveSession == null || !liveSession.isSpecial()) return;
        PurpleVRateGate.Ticket ticket = cooldownTimer.tryAcquire(SystemClock.elapsedRealtime());
        if (ticket == null) {
            WdzbLog.info("[PurpleVGiftMaterial] unknown gift metadata refresh skipped: giftId="
                    + giftId + ", reason=in-flight-or-throttled");
            return;
        }
        // The session is captured so a result arriving after the room changed can be recognised
        // and dropped.
        final LiveSource source = liveSession;
        WdzbLog.info("[PurpleVGiftMaterial] unknown gift metadata refresh requested: giftId="
                + giftId + ", liveId=" + source.getLiveId());
        giftQueue.loadGiftList(source, new PurpleGiftService.GiftListCallback() {
            @Override
            public void onGifts(final List<PurpleVGift> gifts) {
                // Results are handled on the main thread; isRefreshStillValid returns the ticket
                // before any other check, so the gate is freed even for a dropped result.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isRefreshStillValid(ticket, source)) return;
                        List<PurpleVGift> validGifts = filterValidGifts(gifts);
                        if (validGifts.isEmpty() || giftSession == null) {
                            WdzbLog.error("[PurpleVGiftMaterial] unknown gift metadata refresh empty: giftId="
                                    + giftId + ", liveId=" + source.getLiveId());
                            return;
                        }

                        // Only the gift list is replaced; validity, active flag, membership and
                        // balance come from the current snapshot, and everything derived from it
                        // is rebuilt.
                        GiftSnapshot refreshedSession = new GiftSnapshot(
                                giftSession.isPvValid(),
                                giftSession.isPvActive(),
                                giftSession.getMembership(),
                                validGifts,
                                giftSession.getBalance());
                        giftSession = refreshedSession;
                        giftPanelState = PurpleVGiftPanelState.fromSession(refreshedSession);
                        giftPanelHelper = createGiftSessionState(refreshedSession);
                        predownloadGiftMaterials(refreshedSession);
                        updateLotteryEntryVisibility();
                        if (giftPanelDialog != null) {
                            giftPanelDialog.setPanelState(giftPanelState);
                        }

                        WdzbLog.info("[PurpleVGiftMaterial] unknown gift metadata refresh succeeded: giftId="
                                + giftId + ", resolved=" + (findGiftById(giftId) != null)
                                + ", giftCount=" + validGifts.size());
                    }
                });
            }

            @Override
            public void onError(final String error) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isRefreshStillValid(ticket, source)) return;
                        WdzbLog.error("[PurpleVGiftMaterial] unknown gift metadata refresh failed: giftId="
                                + giftId + ", error=" + error);
                    }
                });
            }
        });
    }

    private boolean isRefreshStillValid(PurpleVRateGate.Ticket ticket, LiveSource source) {
        // A result counts only when the gate accepts the ticket back and the fragment still has
        // its view and the same live id.
        if (!cooldownTimer.release(ticket)) return false;
        return isAdded() && getView() != null && liveSession != null
                && source.getLiveId().equals(liveSession.getLiveId());
    }

    @Nullable
    private PurpleVGift findGiftById(String giftId) {
        if (TextUtils.isEmpty(giftId) || giftSession == null) return null;
        // Each top-level gift is asked through its own findById; the first match wins.
        for (PurpleVGift gift : giftSession.getGifts()) {
            if (gift == null) continue;
            PurpleVGift matched = gift.findById(giftId);
            if (matched != null) return matched;
        }
        return null;
    }

    /**
     * Derive the effect-page state in this order: live end, replay, background, hidden,
     * landscape, mini window, product explanation, clear screen, otherwise primary.
     */
    private PurpleVGiftEffectPageState resolveEffectPageState() {
        LiveIndexBean indexModel = LiveRoomState.getInstance().getIndexData().getValue();
        // Order settles overlaps: for example a resumed, visible page in landscape that is also
        // explaining goods reports LANDSCAPE, because that check comes before PRODUCT_EXPLAIN.
        if (indexModel != null && indexModel.getLiveInfo() != null && indexModel.getLiveInfo().isLiveEnd()) {
            return PurpleVGiftEffectPageState.INVISIBLE;
        }
        if (LiveRoomState.getInstance().isActiveStatus()) return PurpleVGiftEffectPageState.REPLAY;
        if (!isResumed) return PurpleVGiftEffectPageState.BACKGROUND;
        if (!isVisible()) return PurpleVGiftEffectPageState.INVISIBLE;
        if (horizontalSurfaceView != null && horizontalSurfaceView.getVisibility() == View.VISIBLE) {
            return PurpleVGiftEffectPageState.LANDSCAPE;
        }
        if (LiveFloatUtil.getInstance().isShowing()) return PurpleVGiftEffectPageState.MINI_WINDOW;
        if (goodsExplaining) return PurpleVGiftEffectPageState.PRODUCT_EXPLAIN;
        if (Boolean.TRUE.equals(LiveRoomState.getInstance().getLoadingData().getValue())) {
            return PurpleVGiftEffectPageState.CLEAR_SCREEN;
        }
        return PurpleVGiftEffectPageState.PRIMARY;
    }

    private PurpleVGiftMessage parseGiftMessage(WDMsg msg) {
        PurpleVGiftMessage parsed = null;
        // A parse failure leaves parsed null, and mergeGiftMessage receives the raw message
        // together with null.
        try {
            parsed = JSON.parseObject(msg.getContent(), PurpleVGiftMessage.class);
        } catch (Exception ignore) {
        }
        return PurpleVCommentConverter.mergeGiftMessage(msg, parsed);
    }

    /**
     * Show enter-room tip.
     */
    private void showEnterRoomTip(String content) {
        showEnterRoomBubble(content, false, "", true);
    }

    private void showEnterRoomBubble(String content, boolean isViewer,
                                     String parsedMemberType, boolean fromWs) {
        // Cancel the old queue task and invalidate old callbacks with a new generation.
        final int seq=++this.enterRoomSeq;
        if (enterRoomHideTask != null) {
            uiHandler.removeCallbacks(enterRoomHideTask);
        }
        bottomContainer.clearAnimation();

        PurpleVBadgeRenderer.BadgeInfo badgeInfo
                = PurpleVBadgeRenderer.createPurpleVBadgeInfo(isViewer, parsedMemberType, fromWs);
        // Badge info decides the background, the highlighted text and the badge icon: a label is
        // loaded as an image, otherwise the bundled badge drawable is used.
        final boolean isPurpleV= badgeInfo.isPurpleV();

        bottomContainer.setBackgroundResource(isPurpleV ?
                R.drawable.wdb_live_purple_v_in_room_bg : R.drawable.wdb_live_in_room_bg);
        titleText.setText(isPurpleV?highlightEnterRoomText(content):content);

        if (coverImage != null && badgeInfo.isPurpleV()) {
            coverImage.setVisibility(View.VISIBLE);
            if (badgeInfo.isPurpleVWithoutLabel()) {
                coverImage.setImageResource(R.drawable.wdb_live_purple_v_badge);
            } else {
                coverImage.load(badgeInfo.getLabel());
            }
        } else if(coverImage!=null){
            coverImage.setVisibility(View.GONE);
        }

        bottomContainer.setVisibility(View.VISIBLE);
        // The bubble is already visible at this point; without an activity only the enter
        // animation and the scheduled hide are skipped.
        if (getActivity() == null) return;
        Animation enterAnim = AnimationUtils.loadAnimation(
                getActivity(), R.anim.wdb_live_in_room_enter);
        bottomContainer.startAnimation(enterAnim);

        // After the visible hold duration, play the exit animation.
        enterRoomHideTask = () -> hideEnterRoomBubble(seq);
        uiHandler.postDelayed(enterRoomHideTask, 2500L);
    }

    /**
     * Play the exit animation and hide the bubble when it ends.
     */
    private void hideEnterRoomBubble(int seq) {
        // Checked both when the hide starts and when the exit animation ends, since a new bubble
        // or a cancel can come in between.
        if (seq != enterRoomSeq || !isViewAttached()) return;
        if (getActivity() == null) return;

        Animation exitAnim = AnimationUtils.loadAnimation(
                getActivity(), R.anim.wdb_live_in_room_exit);
        exitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                if (seq != enterRoomSeq || !isViewAttached()) return;
                bottomContainer.setVisibility(View.INVISIBLE);
                bottomContainer.clearAnimation();
            }
        });
        bottomContainer.startAnimation(exitAnim);
    }

    /**
     * Text before the last occurrence of the marker is drawn about 80 % opaque white and the
     * marker onwards full white. No marker, or one at index 0, returns the text unstyled; a
     * 12-character prefix before the marker gets the dim span over characters 0 to 11.
     */
    private CharSequence highlightEnterRoomText(String content) {
        final SpannableString spannable = new SpannableString(content);
        final String marker = "\u8fdb\u5165\u76f4\u64ad\u95f4";
        final int markerStart = content.lastIndexOf(marker);
        if (markerStart <= 0) return spannable;
        spannable.setSpan(
                new ForegroundColorSpan(Color.parseColor("#CCFFFFFF")),
                0,
                markerStart,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(
                new ForegroundColorSpan(Color.WHITE),
                markerStart,
                content.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private void showShareFollowNotice(@Nullable String text, int fontResId) {
        addShareFollowNotice(text, fontResId, false, "", true);
    }

    /**
     * Builds one notice item, with isShare as its merged-notice flag, and hands it to the notice
     * view; nothing happens before the view is bound.
     */
    private void addShareFollowNotice(@Nullable String text, int fontResId,
                                      boolean isViewer, String parsingMemberType, boolean isShare) {
        if (followNoticeView == null) return;
        CommentBean item = CommentBean.createShareFollowNotice(text, fontResId, isViewer, parsingMemberType);
        item.setMergedNotice(isShare);
        followNoticeView.showNotice(item);
    }

    private void clearShareFollowNotices() {
        if (followNoticeView != null) followNoticeView.hideNotice();
    }

    /**
     * Hide the enter-room bubble immediately and invalidate hide callbacks.
     */
    private void cancelEnterRoomBubble() {
        enterRoomSeq++;  // Invalidate old hide callbacks with a new timeline.
        if (enterRoomHideTask != null) {
            uiHandler.removeCallbacks(enterRoomHideTask);
        }
        bottomContainer.clearAnimation();
        bottomContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Whether the fragment is still attached with a view; delayed bubble callbacks may run after it detaches.
     */
    private boolean isViewAttached() {
        return isAdded() && getView() != null && !isDetached() && !isRemoving();
    }

    /**
     * Only type 100 pins; any other message, null included, hides the current pin. A pin records
     * show time, expiry and id, stays hidden under clear screen or explanation, and the expiry
     * check starts one second later.
     */
    private void showTopMessage(final WDMsg msg) {
        Log.e("topMsg","mLocalMsgTopTime--"+lastLikeTime);
        Log.e("topMsg","mExpireMsgTopTime--"+durationMillis);
        if(msg!=null&&msg.getType()==100){
            lastLikeTime = System.currentTimeMillis();
            durationMillis = msg.getExpireTime();
            roomId = msg.getMsgId();
            if(!(Boolean) LiveRoomState.getInstance().getLoadingData().getValue() && !goodsExplaining){
                inputLayout.setVisibility(View.VISIBLE);
            }else{
                inputLayout.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(msg.getFromHeadUrl())) {
                liveMsgTopAvatar.load(msg.getFromHeadUrl());
            }
            liveMsgTopName.setText(msg.getFromUserName());
            if(!TextUtils.isEmpty(msg.getContent())) {
                // The content is JSON whose text field is shown, as an empty string when missing;
                // a named recipient adds an @name prefix plus a separator drawn in a warm colour.
                JSONObject jsonObj = JSON.parseObject(msg.getContent());
                if (jsonObj != null) {
                    String content = jsonObj.getString("text");
                    if(TextUtils.isEmpty(content)){
                        content = "";
                    }

                    final String mention = msg.getToUserName();
                    if(!TextUtils.isEmpty(mention)){
                        final String prefix = "@" + mention + "\uff1a";
                        final SpannableString spannable =
                                new SpannableString(prefix + content);
                        spannable.setSpan(
                                new ForegroundColorSpan(Color.parseColor("#FFD0A0")),
                                0,
                                prefix.length(),
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        countdownText.setText(spannable);
                    }else{
                        countdownText.setText(content);
                    }
                }
            }
            LiveTracker.trackTopCommentExposure();
            scheduleTopMessageHide();
            // A tap opens CancelTopDialog for this message, if a context is still available.
            inputLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = getContext();
                    if(context==null){
                        return;
                    }
                    CancelTopDialog cancelTopDialog = new CancelTopDialog(context, msg);
                    cancelTopDialog.show();
                }
            });
        } else {
            hideTopMessage();
        }
    }

    /**
     * Each non-empty id is removed from the adapter, and an id equal to the pinned message id also
     * hides the pin. A negative index only logs, and any exception is logged and swallowed.
     */
    private void handleCommentWithdraw(WDCommentWithdrawMsg withdrawMsg) {
        try {
            if (withdrawMsg == null || withdrawMsg.getWithdrawMsgIds().isEmpty()) {
                Log.i("commentWithdraw", "ignore invalid withdraw msg");
                return;
            }
            for (String msgId : withdrawMsg.getWithdrawMsgIds()) {
                if (TextUtils.isEmpty(msgId)) {
                    continue;
                }
                int removeIndex = -1;
                if (commentAdapter != null) {
                    removeIndex = commentAdapter.removeCommentByMsgId(msgId);
                }
                if (msgId.equals(roomId)) {
                    hideTopMessage();
                }
                if (removeIndex < 0) {
                    Log.i("commentWithdraw", "local comment not found, msgId=" + msgId);
                }
            }
        } catch (Throwable ignored) {
            Log.i("commentWithdraw", "handle failed: " + ignored.getMessage());
        }
    }

    /**
     * The finally block clears time, expiry and id even if hiding throws, so expireTopMessage and
     * the clear-state restore stop treating the message as pinned.
     */
    private void hideTopMessage(){
        try {
            if(inputLayout!=null){
                inputLayout.setVisibility(View.GONE);
            }
            if(uiHandler!=null){
                uiHandler.removeCallbacks(refreshTask);
            }
        } catch (Throwable ignored) {
            Log.i("commentWithdraw", "hide top comment failed: " + ignored.getMessage());
        } finally {
            lastLikeTime = 0;
            durationMillis = 0;
            roomId = null;
        }
    }

    /**
     * Expires only a pin with an expiry over 1000 ms: shown at t = 1000 with expiry 5000, a check
     * at t = 6000 sees 5000 ≥ 5000 and hides it.
     */
    private boolean expireTopMessage() {
        if (lastLikeTime > 0 & durationMillis > 1 * 1000){
            long currentExpireTime = System.currentTimeMillis() - lastLikeTime;
            Log.e("topMsg", "currentExpireTime--" + currentExpireTime);
            if (currentExpireTime>=durationMillis){
                hideTopMessage();
                return true;
            }
        }
        return false;
    }

    /**
     * Restarts the one-second expiry check from now; removing first keeps two check chains from
     * running side by side.
     */
    private void scheduleTopMessageHide() {
        if(uiHandler==null){
            uiHandler = new Handler();
        }
        refreshTask = topMessageTask;
        uiHandler.removeCallbacks(refreshTask);
        uiHandler.postDelayed(refreshTask, 1000);
    }
    private ApiCallback<LiveHisCommentListDO> historyCommentCallback;
    private View.OnSystemUiVisibilityChangeListener systemUiVisibilityListener;
    private Runnable idleTask;

    private FrameLayout contentFrame;
    private View contactView;
    private boolean isPaused;
    private boolean isFollowChecked;
    /*当前状态变量 END*/

    /**
     * 记录最近一次操作时间，需要时延迟执行空闲任务
     */
    private void markUserActivity(boolean scheduleIdle) {
        // The time is stamped whether or not idle work is scheduled, so onEnd's minute gate
        // restarts here.
        lastActivityTime = System.currentTimeMillis();
        if (!scheduleIdle) {
            return;
        }
        if (LiveRoomState.getInstance().getIdleData().getValue()) {
            return;
        }
        uiHandler.postDelayed(idleTask, 15000L);
    }

    /**
     * The finished-layout check runs before and after the request, since the layout may switch
     * while it is in flight.
     */
    private void loadGoodsList() {
        if (goodsDialogShowing) {
            if (goodsOnScreenLayout != null) {
                goodsOnScreenLayout.hide();
            }
            return;
        }
        chatPresenter.loadGoodsList(true, true, new ApiCallback<LiveGoodsListBean>() {
            @Override
            public void onSuccess(LiveGoodsListBean result, int requestCode, ThorStatus thorStatus) {
                if (goodsDialogShowing) {
                    if (goodsOnScreenLayout != null) {
                        goodsOnScreenLayout.hide();
                    }
                    return;
                }
                // A null result hides the card; live items fill it, and the first screen item,
                // when present, becomes the selected card.
                if (result == null) {
                    if (goodsOnScreenLayout != null) {
                        goodsOnScreenLayout.setVisibility(View.GONE);
                    }
                    return;
                }
                if (result.getLiveItems() != null) {
                    goodsOnScreenLayout.setVisibility(View.VISIBLE);
                    goodsOnScreenLayout.show(result.getLiveItems(), result.getTotal());
                }
                if(result.getScreenItems() != null && result.getScreenItems().size() > 0){
                    goodsOnScreenLayout.setVisibility(View.VISIBLE);
                    goodsOnScreenLayout.setSelectedGoods((LiveGoodsBean) result.getScreenItems().get(0),
                            LiveRoomState.getInstance().getLoadingData().getValue());
                }

            }

            @Override
            public void onError(int requestCode, ThorException e) {
                if (goodsOnScreenLayout != null) {
                    goodsOnScreenLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Observes the badge value to redraw or hide the entry, then fetches the current packet once.
     */
    private void subscribeRedPacket() {
        // 接收红包更新
        LiveRoomState.getInstance().getBadgeData().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object value) {
                handleBadgeChanged((Integer) value);
            }

            public synchronized void handleBadgeChanged(Integer badgeCount) {
                if (badgeCount == null) {
                    return;
                }
                WDRedPacketNewMsg msg = LiveRoomState.getInstance().getRedPacket();
                if (msg == null) {
                    LiveRoomState.getInstance().setNotified(false);
                    redPacketLayout.setVisibility(View.GONE);
                    return;
                }
                updateRedPacketView(msg);
            }
        });

        chatPresenter.loadRedPacket(new ApiCallback<RedPacketResponse>() {
            @Override
            public void onSuccess(RedPacketResponse result, int requestCode, ThorStatus thorStatus) {
                uiHandler.removeCallbacks(cardTask);
                if (result == null) {
                    LiveRoomState.getInstance().setNotified(false);
                    redPacketLayout.setVisibility(View.GONE);
                    return;
                }
                // A picked packet gets status 999 before it is stored; a packet with status 2 is
                // drawn and then hidden with its tick cancelled.
                if (result.getPicked() == 1) {
                    result.setStatus(999);
                }

                WDRedPacketNewMsg wdRedPacketNewMsg = new WDRedPacketNewMsg(result.getHongbaoId(),
                        result.getStatus(),
                        result.getStartTime(),
                        result.getEndTime(),
                        getLiveId());
                LiveRoomState.getInstance().setRedPacket(wdRedPacketNewMsg);

                updateRedPacketView(wdRedPacketNewMsg);
                if (wdRedPacketNewMsg.getStatus() == 2) {
                    uiHandler.removeCallbacks(cardTask);
                    redPacketLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(int requestCode, ThorException e) {

            }
        });
    }

    /**
     * Chooses by wall-clock time: inside the window the entry shows running or picked text and the
     * tick stops; before the start it shows a countdown and ticks again in 1000 ms; after the end
     * it hides and marks the packet 998. With start = now + 5000 ms, about five ticks run before
     * the running branch.
     */
    private void updateRedPacketView(WDRedPacketNewMsg newData) {
        long now = System.currentTimeMillis();
        if (now >= newData.getStartTime() && now <= newData.getEndTime()) {
            LiveRoomState.getInstance().setNotified(true);
            uiHandler.removeCallbacks(cardTask);
            redPacketText.setText("领红包");
            redPacketStatus.setText(newData.getStatus() == 999 ? "已领取" : "正在疯抢");
            // The entry stays hidden under clear screen; the stored notified flag still records
            // that a packet is shown.
            redPacketLayout.setVisibility(LiveRoomState.getInstance().getLoadingData().getValue() ? View.GONE : View.VISIBLE);
            LiveTracker.pageExpose("getRedBag");
        } else if (now < newData.getStartTime()) {
            redPacketText.setText("领红包");
            LiveRoomState.getInstance().setNotified(true);
            redPacketStatus.setText(TimeUtils.formatRedPacketCountdown(newData.getStartTime()));
            uiHandler.postDelayed(cardTask, 1000);
            redPacketLayout.setVisibility(LiveRoomState.getInstance().getLoadingData().getValue() ? View.GONE : View.VISIBLE);
            LiveTracker.pageExpose("getRedBag");
        } else if (now > newData.getEndTime()) {
            redPacketLayout.setVisibility(View.GONE);
            LiveRoomState.getInstance().setNotified(false);
            newData.setStatus(998);
        }
        // Status 2 overrides the text set above and stops the tick, whatever branch ran.
        if (newData.getStatus() == 2) {
            uiHandler.removeCallbacks(cardTask);
            redPacketText.setText("领红包");
            redPacketStatus.setText("已领完");
        }
    }

    /**
     * 刷新用户抽奖状态
     */
    private void refreshAwardStatus() {
        if (lotteryManager == null) {
            return;
        }
        // The request id is captured and checked with isCurrentRequest in both callbacks, so a
        // response that is no longer current is ignored.
        final int requestId = lotteryManager.nextRequestId();
        chatPresenter.loadDrawStatus(new ApiCallback<DrawStatusResponse>() {
            @Override
            public void onSuccess(DrawStatusResponse response, int i, ThorStatus thorStatus) {
                if (lotteryManager == null || !lotteryManager.isCurrentRequest(requestId)) {
                    return;
                }
                if (response == null) {
                    showLotteryToast("抽奖状态加载失败，请重试");
                    return;
                }
                // The fetched status is stored as award info before the entry is updated from it.
                LiveRoomState.getInstance().setAwardInfo(
                        new WDAwardInfoMsg(
                                response.getLatestOpenTimeStamp(),
                                response.getAwardStatus(),
                                getLiveId(),
                                ""));
                refreshEntryState(response.getAwardStatus(), response.getLatestOpenTimeStamp());
            }

            @Override
            public void onError(int i, ThorException e) {
                if (lotteryManager == null || !lotteryManager.isCurrentRequest(requestId)) {
                    return;
                }
                String toast = TextUtils.isEmpty(e.getDescription()) ? "抽奖状态加载失败，请重试" : e.getDescription();
                showLotteryToast(toast);
            }
        });
    }

    private void showLotteryToast(String message) {
        if (lotteryManager == null) {
            return;
        }
        // The controller's refreshed entry state is applied before the toast appears.
        applyEntryState(lotteryManager.refreshEntry());
        if (getContext() != null && !TextUtils.isEmpty(message)) {
            ToastManager.appDefaultToast(getContext(), message);
        }
    }

    private LotteryEntryState refreshEntryState(int status, long diffTs) {
        if (lotteryManager == null) {
            return LotteryEntryState.hidden();
        }
        // Visibility before the update is recorded so a visible entry or dialog that disappears
        // produces the controller's status text as a toast.
        final boolean wasVisible = lotteryManager.getEntryState().isVisible()
                || lotteryManager.buildDialogState().isVisible();
        LotteryEntryState state = lotteryManager.updateByCode(status, diffTs);
        applyEntryState(state);
        warnEntryUnavailable(wasVisible, state);
        return state;
    }

    private LotteryEntryState refreshEntryByActivity(String activityId, int status, long diffTs) {
        return refreshEntryWithStatus(null, activityId, status, diffTs);
    }

    private LotteryEntryState refreshEntryWithStatus(String messageId,
                                                     String payloadId,
                                                     int status,
                                                     long diffTs) {
        final boolean wasVisible = lotteryManager != null && lotteryManager.buildDialogState().isVisible();
        return renderEntry(messageId, payloadId, status, diffTs, wasVisible);
    }

    private LotteryEntryState renderEntry(String messageId,
                                          String payloadId,
                                          int status,
                                          long diffTs,
                                          boolean wasVisible) {
        if (lotteryManager == null) {
            return LotteryEntryState.hidden();
        }
        // Both ids and the page's live id go to updateWithIds; the caller chooses through
        // wasVisible whether a disappearance may warn.
        LotteryEntryState state = lotteryManager.updateWithIds(messageId, payloadId, status, diffTs, liveId);
        applyEntryState(state);
        warnEntryUnavailable(wasVisible, state);
        return state;
    }

    private LotteryEntryState refreshEntryForGeneration(int status, long diffTs) {
        if (lotteryManager == null) {
            return LotteryEntryState.hidden();
        }
        final boolean wasVisible = lotteryManager.getEntryState().isVisible()
                || lotteryManager.buildDialogState().isVisible();
        // Same pattern as refreshEntryState but through updateStatus; used when a detail result is
        // rejected.
        LotteryEntryState state = lotteryManager.updateStatus(status, diffTs);
        applyEntryState(state);
        warnEntryUnavailable(wasVisible, state);
        return state;
    }

    private void warnEntryUnavailable(boolean wasVisible, LotteryEntryState state) {
        // Warns only on a visible-to-hidden transition, and only when the status text is
        // non-empty.
        if (!wasVisible || state.isVisible() || getContext() == null || lotteryManager == null) {
            return;
        }
        final String statusText = lotteryManager.getStatusText();
        WdzbLog.info("[Lottery] entry became unavailable: message=" + statusText
                + ", activityId=" + lotteryManager.getActivityId());
        if (!TextUtils.isEmpty(statusText)) {
            ToastManager.appDefaultToast(getContext(), statusText);
        }
    }

    /**
     * 根据当前页面状态采集一次会话输入，交给 `LotteryController.onSessionChanged` 决定抽奖入口状态。
     */
    private void evaluateLotteryAccess(boolean basicInfoCheckCompleted) {
        if (lotteryManager == null) {
            return;
        }
        WDBLivePullActivity livePullActivity =
                getActivity() instanceof WDBLivePullActivity ? (WDBLivePullActivity) getActivity() : null;
        // Without a live activity the page counts as portrait.
        final boolean isPortrait = livePullActivity == null || !livePullActivity.isLiveLandScape();
        final boolean isLoading = Boolean.TRUE.equals(LiveRoomState.getInstance().getLoadingData().getValue());
        final boolean customerCountsMissing = LiveRoomState.getInstance().isActiveStatus();
        // followed is true only while living data is TRUE and neither goods explanation nor active
        // status applies.
        final boolean followed = isFollowChecked && !goodsExplaining && !customerCountsMissing;
        final LotteryEventHandler event = new LotteryEventHandler(
                basicInfoCheckCompleted,
                isPortrait,
                followed,
                customerCountsMissing,
                goodsExplaining,
                isLoading);
        // Leaving a supported context abandons the passphrase composer and any in-flight detail
        // before the controller computes the new entry state.
        if (!event.isSupportedContext()) {
            cancelPassphraseFlow();
            logDetailInvalidated("unsupportedViewingContext");
            lotteryGeneration++;
            detailRequestActive = false;
        }
        applyEntryState(lotteryManager.onSessionChanged(event));
    }

    private boolean isFragmentActive() {
        // All four conditions must hold at once: resumed, visible, not hidden and user-visible
        // hint.
        return isResumed && isVisible() && !isHidden() && getUserVisibleHint();
    }

    /**
     * Central renderer for the entry: it cancels the pending tick, publishes visibility through
     * setShared, shows the entry unless the screen is cleared, and on a hidden state drops the
     * passphrase flow, the in-flight detail and the participation dialog.
     */
    private void applyEntryState(LotteryEntryState state) {
        uiHandler.removeCallbacks(lotteryRefreshTask);
        LiveRoomState.getInstance().setShared(state.isVisible());
        if (drawInLayout == null || drawInText == null) {
            return;
        }
        final boolean shouldClearScreen = Boolean.TRUE.equals(LiveRoomState.getInstance().getLoadingData().getValue());
        final boolean shouldShow = state.isVisible() && !shouldClearScreen;
        // isPaused holds the last rendered visibility; comparing against it makes the exposure
        // track fire once per appearance and limits logging to changes and refreshes.
        final boolean visibilityChanged = shouldShow != isPaused;
        final boolean shouldTrackExposure = shouldShow && !isPaused;
        isPaused = shouldShow;
        if (visibilityChanged || state.shouldRefreshStatus()) {
            WdzbLog.info("[Lottery] render entry: visible=" + state.isVisible()
                    + ", renderedVisible=" + shouldShow
                    + ", clearScreen=" + shouldClearScreen
                    + ", countdown=" + state.getCountdownText()
                    + ", refresh=" + state.shouldRefreshStatus());
        }
        drawInLayout.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        if (!state.isVisible()) {
            cancelPassphraseFlow();
            logDetailInvalidated("entryHidden");
            lotteryGeneration++;
            detailRequestActive = false;
            if (lotteryParticipationDialog != null) {
                lotteryParticipationDialog.dismissAllowingStateLoss();
                lotteryParticipationDialog = null;
            }
        }
        if (state.isVisible()) {
            drawInText.setText(state.getCompactCountdownText());
        }
        if (shouldTrackExposure) {
            LiveTracker.trackRoomExpose(LiveRoomState.getInstance(), "toLottery");
        }
        // The next one-second tick and a status refresh are started only when the state asks for
        // them.
        if (state.shouldScheduleNextTick()) {
            uiHandler.postDelayed(lotteryRefreshTask, 1000);
        }
        if (state.shouldRefreshStatus()) {
            refreshAwardStatus();
        }
    }

    private void openLottery() {
        // Ignored while a detail request is active, without a controller, or when the entry is not
        // visible.
        if (detailRequestActive || lotteryManager == null || !lotteryManager.isEntryVisible()) {
            WdzbLog.info("[Lottery] open ignored: loading=" + detailRequestActive
                    + ", coordinator=" + (lotteryManager != null)
                    + ", canOpen=" + (lotteryManager != null && lotteryManager.isEntryVisible()));
            return;
        }
        detailRequestActive = true;
        // The new generation identifies this open; any later bump turns its callbacks stale.
        final int generation = ++lotteryGeneration;
        String currentActivityId = lotteryManager.getActivityId();
        if (!TextUtils.isEmpty(currentActivityId)) {
            WdzbLog.info("[Lottery] open from realtime activity: activityId="
                    + currentActivityId + ", generation=" + generation);
            fetchLotteryDetail(currentActivityId, generation);
            return;
        }
        // 没有当前活动ID时，从活动列表中选取
        WdzbLog.info("[Lottery] open from activity list fallback: generation=" + generation);
        // Without a current activity id the activity list is loaded and the controller selects
        // one; no running activity resets the entry with status 0.
        chatPresenter.loadDrawList(new ApiCallback<DrawListResponse>() {
            @Override
            public void onSuccess(DrawListResponse response, int i, ThorStatus thorStatus) {
                if (!isCurrentGeneration(generation)) {
                    return;
                }
                if (response == null) {
                    WdzbLog.info("[Lottery] activity list empty response: generation=" + generation);
                    resetIfCurrentGeneration(generation);
                    if (getContext() != null) {
                        ToastManager.appDefaultToast(getContext(), "抽奖信息加载失败，请重试");
                    }
                    return;
                }
                LotteryActivitySelection selection = lotteryManager.selectActivity(response.getList());
                WdzbLog.info("[Lottery] activity list selected: listSize="
                        + (response.getList() == null ? 0 : response.getList().size())
                        + ", runningCount=" + selection.getRunningActivityCount()
                        + ", activityId=" + selection.getActivityId()
                        + ", generation=" + generation);
                if (selection.getRunningActivityCount() > 1) {
                    WdzbLog.info("[Lottery] multiple running activities: count="
                            + selection.getRunningActivityCount()
                            + ", selected=" + selection.getActivityId());
                }
                if (!selection.hasActivity()) {
                    resetIfCurrentGeneration(generation);
                    refreshEntryState(0, 0L);
                    return;
                }
                fetchLotteryDetail(selection.getActivityId(), generation);
            }

            @Override
            public void onError(int i, ThorException e) {
                if (!isCurrentGeneration(generation)) {
                    return;
                }
                WdzbLog.info("[Lottery] activity list failed: generation=" + generation
                        + ", description=" + e.getDescription());
                resetIfCurrentGeneration(generation);
                if (getContext() != null) {
                    ToastManager.appDefaultToast(getContext(),
                            TextUtils.isEmpty(e.getDescription()) ? "抽奖信息加载失败，请重试" : e.getDescription());
                }
            }
        });
    }

    private void fetchLotteryDetail(String activityId, int generation) {
        WdzbLog.info("[Lottery] detail requested: activityId=" + activityId
                + ", generation=" + generation);
        // Diagnostic log posted 5000 ms later; both callbacks remove it, so it only runs while the
        // request is still pending.
        Runnable pendingLog = new Runnable() {
            @Override
            public void run() {
                boolean current = isCurrentGeneration(generation);
                WdzbLog.info("[Lottery] detail pending after 5s: activityId=" + activityId
                        + ", generation=" + generation
                        + ", currentGeneration=" + lotteryGeneration
                        + ", current=" + current
                        + ", loading=" + detailRequestActive
                        + ", added=" + isAdded()
                        + ", rootAttached=" + (rootView != null)
                        + ", entryActivityId=" + (lotteryManager == null
                        ? "null" : lotteryManager.getActivityId())
                        + ", dialogVisible=" + (lotteryManager != null
                        && lotteryManager.buildDialogState().isVisible()));
            }
        };
        uiHandler.postDelayed(pendingLog, 5000);
        chatPresenter.loadDrawDetail(activityId, new ApiCallback<DrawListItem>() {
            @Override
            public void onSuccess(DrawListItem response, int i, ThorStatus thorStatus) {
                uiHandler.removeCallbacks(pendingLog);
                if (!isCurrentGeneration(generation)) {
                    WdzbLog.info("[Lottery] stale detail ignored: activityId=" + activityId
                            + ", generation=" + generation
                            + ", currentGeneration=" + lotteryGeneration);
                    return;
                }
                // The loading flag is cleared before the empty check, so a failed detail lets the
                // user tap again.
                resetIfCurrentGeneration(generation);
                if (response == null) {
                    WdzbLog.info("[Lottery] detail empty: activityId=" + activityId
                            + ", generation=" + generation);
                    // A pending participation action for this activity is cancelled and an open
                    // dialog refreshed.
                    if (lotteryManager.cancelPendingAction(activityId)) {
                        syncParticipationState();
                    }
                    if (getContext() != null) {
                        ToastManager.appDefaultToast(getContext(), "抽奖信息加载失败，请重试");
                    }
                    return;
                }
                WdzbLog.info("[Lottery] detail received: requestedActivityId=" + activityId
                        + ", returnedActivityId=" + response.getLiveAwardId()
                        + ", status=" + response.getStatus()
                        + ", applyStatus=" + response.getApplyStatus()
                        + ", satisfyStatus=" + response.getSatisfyStatus()
                        + ", conditionCount=" + (response.getConditions() == null
                        ? 0 : response.getConditions().size())
                        + ", conditions=" + describeConditions(response.getConditions())
                        + ", prizePresent=" + (response.getItem() != null)
                        + ", awardTime=" + response.getAwardTime());
                LotteryDialogState state = lotteryManager.applyDrawItem(response);
                // The result is used only when the controller accepted the item for the requested
                // activity; a refresh-only result then stops without touching dialogs, otherwise
                // the open dialog is updated or a new one shown.
                if (state.isVisible() && activityId.equals(state.getActivityId())) {
                    if (lotteryManager.consumeNewlyEligible()) {
                        LiveTracker.trackRoomEvent(LiveRoomState.getInstance(), "joinLottery");
                    }
                    final boolean refreshOnly = activityId.equals(refreshActivityId);
                    refreshActivityId = null;
                    if (refreshOnly) {
                        WdzbLog.info("[Lottery] detail refreshed without reopening dialog: activityId=" + activityId
                                + ", eligible=" + state.isEligible());
                        return;
                    }
                    if (lotteryParticipationDialog != null) {
                        WdzbLog.info("[Lottery] detail rendered in current dialog: activityId=" + activityId
                                + ", eligible=" + state.isEligible());
                        lotteryParticipationDialog.updateState(state);
                    } else {
                        showParticipationDialog(state);
                    }
                    return;
                }
                final String rejectReason = lotteryManager.getRejectReason();
                WdzbLog.info("[Lottery] detail rejected: requestedActivityId=" + activityId
                        + ", returnedActivityId=" + response.getLiveAwardId()
                        + ", dialogVisible=" + state.isVisible()
                        + ", reason=" + rejectReason);
                // A rejected result updates the entry through updateStatus, with ended statuses
                // passed as Integer.MIN_VALUE.
                int entryStatus = LotteryStatusChecker.isEnded(response.getStatus())
                        ? Integer.MIN_VALUE : response.getStatus();
                refreshEntryForGeneration(entryStatus, response.getAwardTime());
            }

            @Override
            public void onError(int i, ThorException e) {
                uiHandler.removeCallbacks(pendingLog);
                if (!isCurrentGeneration(generation)) {
                    WdzbLog.info("[Lottery] stale detail failure ignored: activityId=" + activityId
                            + ", generation=" + generation);
                    return;
                }
                WdzbLog.info("[Lottery] detail failed: activityId=" + activityId
                        + ", generation=" + generation
                        + ", description=" + e.getDescription());
                resetIfCurrentGeneration(generation);
                if (lotteryManager.cancelPendingAction(activityId)) {
                    syncParticipationState();
                }
                if (getContext() != null) {
                    ToastManager.appDefaultToast(getContext(),
                            TextUtils.isEmpty(e.getDescription()) ? "抽奖信息加载失败，请重试" : e.getDescription());
                }
            }
        });
    }

    /**
     * Log helper: two conditions, the second null, give
     * [{type=1,status=0,satisfied=0,progress=0/1},null].
     */
    private String describeConditions(List<DrawConditions> conditions) {
        if (conditions == null || conditions.isEmpty()) {
            return "[]";
        }
        StringBuilder builder = new StringBuilder("[");
        for (int i = 0; i < conditions.size(); i++) {
            if (i > 0) {
                builder.append(',');
            }
            DrawConditions condition = conditions.get(i);
            if (condition == null) {
                builder.append("null");
                continue;
            }
            builder.append("{type=").append(condition.getConditionType())
                    .append(",status=").append(condition.getStatus())
                    .append(",satisfied=").append(condition.getSatisfyStatus())
                    .append(",progress=").append(condition.getRealConditionAmt())
                    .append('/').append(condition.getConditionAmt())
                    .append('}');
        }
        return builder.append(']').toString();
    }

    // 请求结果是否仍属于当前这次打开流程
    private boolean isCurrentGeneration(int generation) {
        return generation == lotteryGeneration && lotteryManager != null && isAdded() && rootView != null;
    }

    private static int delayMillis = 4000;
    private boolean initialized;
    private int currentIndex;

    private WdImageView iconImage;

    private void logDetailInvalidated(String reason) {
        // Logs only while a detail request is active; callers log before bumping the generation so
        // the entry shows the invalidated value.
        if (!detailRequestActive) {
            return;
        }
        WdzbLog.info("[Lottery] detail request invalidated: reason=" + reason
                + ", generation=" + lotteryGeneration
                + ", added=" + isAdded()
                + ", rootAttached=" + (rootView != null)
                + ", entryActivityId=" + (lotteryManager == null ? "null" : lotteryManager.getActivityId()));
    }

    private void resetIfCurrentGeneration(int expectedGeneration) {
        // A newer generation owns the flag, so an older callback leaves it alone.
        if (expectedGeneration != lotteryGeneration) {
            return;
        }
        detailRequestActive = false;
    }

    private void showParticipationDialog(LotteryDialogState state) {
        FragmentManager fragmentManager = getFragmentManager();
        // Skipped after state save; an existing dialog is unhooked and dismissed first so only one
        // dialog carries the tag.
        if (fragmentManager == null || fragmentManager.isStateSaved()) {
            return;
        }
        if (lotteryParticipationDialog != null) {
            lotteryParticipationDialog.setListener(null);
            lotteryParticipationDialog.dismissAllowingStateLoss();
        }
        lotteryParticipationDialog = LotteryParticipationDialog.newInstance(state);
        bindParticipationDialog(lotteryParticipationDialog);
        lotteryParticipationDialog.show(fragmentManager, "lottery_participation");
    }

    private void restoreParticipationDialog() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        // Re-attaches a dialog the fragment manager restored; when the controller reports no
        // visible dialog state, it takes the dialog's own state.
        Fragment currentFragment = fragmentManager.findFragmentByTag("lottery_participation");
        if (!(currentFragment instanceof LotteryParticipationDialog)) {
            return;
        }
        lotteryParticipationDialog = (LotteryParticipationDialog) currentFragment;
        if (lotteryManager != null) {
            LotteryDialogState currentState = lotteryManager.buildDialogState();
            if (!currentState.isVisible()) {
                lotteryManager.updateDialogState(lotteryParticipationDialog.getState());
            }
        }
        bindParticipationDialog(lotteryParticipationDialog);
    }

    private void bindParticipationDialog(final LotteryParticipationDialog dialog) {
        // provideState lets the dialog pull fresh state, the action button asks the controller for
        // the next step given the login state, and dismissal resets the controller and invalidates
        // any in-flight detail.
        dialog.setListener(new LotteryParticipationDialog.ParticipationListener() {
            @Override
            public LotteryDialogState provideState() {
                return lotteryManager == null ? LotteryDialogState.hidden() : lotteryManager.buildDialogState();
            }

            @Override
            public void onActionClick() {
                if (lotteryManager == null) {
                    return;
                }
                boolean loggedIn = WdLogin.getInstance().isLogin();
                LotteryActionRequest actionRequest = lotteryManager.requestPrimaryAction(loggedIn);
                syncParticipationState();
                handleActionRequest(actionRequest);
            }

            @Override
            public void onDismissed() {
                cancelPassphraseFlow();
                lotteryGeneration++;
                detailRequestActive = false;
                if (lotteryManager != null) {
                    lotteryManager.resetState();
                }
                lotteryParticipationDialog = null;
            }
        });
    }

    private void dismissDialogsForActivity(String fromActivityId) {
        // Closes the passphrase composer and the participation dialog only when they belong to the
        // given activity, and bumps the generation only if something was closed.
        boolean shouldInvalidate = false;
        if (fromActivityId != null && fromActivityId.equals(lotteryTitle)) {
            cancelPassphraseFlow();
            shouldInvalidate = true;
        }
        if (lotteryParticipationDialog != null) {
            LotteryDialogState dialogState = lotteryParticipationDialog.getState();
            if (dialogState != null && fromActivityId != null && fromActivityId.equals(dialogState.getActivityId())) {
                lotteryParticipationDialog.setListener(null);
                lotteryParticipationDialog.dismissAllowingStateLoss();
                lotteryParticipationDialog = null;
                shouldInvalidate = true;
            }
        }
        if (shouldInvalidate) {
            lotteryGeneration++;
            detailRequestActive = false;
        }
    }

    private void handleActivityChanged(String newActivityId) {
        if (lotteryManager == null || TextUtils.isEmpty(newActivityId)) {
            return;
        }
        // The previous activity comes from the controller or, failing that, the open dialog's
        // state; a different previous id closes its dialogs and invalidates detail requests, the
        // same id or none does nothing.
        String previousActivityId = lotteryManager.getActivityId();
        if (TextUtils.isEmpty(previousActivityId) && lotteryParticipationDialog != null && lotteryParticipationDialog.getState() != null) {
            previousActivityId = lotteryParticipationDialog.getState().getActivityId();
        }
        if (TextUtils.isEmpty(previousActivityId) || previousActivityId.equals(newActivityId)) {
            return;
        }
        dismissDialogsForActivity(previousActivityId);
        lotteryGeneration++;
        detailRequestActive = false;
    }

    private void showResultDialog(LotteryResultState resultState) {
        FragmentManager fragmentManager = getFragmentManager();
        // Skipped once state is saved or the manager is destroyed; an existing result dialog is
        // replaced, and winning results track an exposure.
        if (fragmentManager == null || fragmentManager.isStateSaved() || fragmentManager.isDestroyed()) {
            return;
        }
        if (lotteryResultDialog != null) {
            lotteryResultDialog.setListener(null);
            lotteryResultDialog.dismissAllowingStateLoss();
        }
        lotteryResultDialog = LotteryResultDialog.newInstance(resultState);
        bindResultDialog(lotteryResultDialog);
        if (resultState.isWinning()) {
            LiveTracker.trackLotteryExposure(LiveRoomState.getInstance(), "getAward");
        }
        lotteryResultDialog.show(fragmentManager, "lottery_result");
    }

    private void restoreResultDialog() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        // Re-attaches a restored result dialog and seeds the controller with its state when the
        // controller has no visible result.
        Fragment currentFragment = fragmentManager.findFragmentByTag("lottery_result");
        if (!(currentFragment instanceof LotteryResultDialog)) {
            return;
        }
        lotteryResultDialog = (LotteryResultDialog) currentFragment;
        if (lotteryManager != null) {
            LotteryResultState currentState = lotteryManager.getResultState();
            if (!currentState.isVisible()) {
                lotteryManager.setResultState(lotteryResultDialog.getState());
            }
        }
        bindResultDialog(lotteryResultDialog);
    }

    private void bindResultDialog(final LotteryResultDialog dialog) {
        dialog.setListener(new LotteryResultDialog.ResultListener() {
            @Override
            public void onActionClick(LotteryResultState resultState) {
                // The claim link is consumed from the controller on each click; a winning result
                // with a link opens it after closing the dialog, anything else only closes the
                // dialog.
                String link = lotteryManager == null
                        ? ""
                        : lotteryManager.consumeClaimLink(resultState.getActivityId());
                if (resultState.isWinning() && !TextUtils.isEmpty(link)) {
                    LiveTracker.trackLotteryClick(LiveRoomState.getInstance(), "getAward");
                    if (lotteryResultDialog != null) {
                        lotteryResultDialog.dismissAllowingStateLoss();
                    }
                    LiveNavigator.openWebPost(AppUtil.getAppContext(), link, null, null);
                } else if (lotteryResultDialog != null) {
                    lotteryResultDialog.dismissAllowingStateLoss();
                }
            }

            @Override
            public void onDismissed() {
                if (lotteryManager != null) {
                    lotteryManager.clearResult();
                }
                lotteryResultDialog = null;
            }
        });
    }

    private void handleActionRequest(LotteryActionRequest request) {
        // Dispatches on the request type; null and NONE do nothing, and the passphrase and share
        // flows close the participation dialog first.
        if (request == null || request.getType() == LotteryActionRequest.Type.NONE) {
            return;
        }
        if (request.getType() == LotteryActionRequest.Type.LOGIN) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                WdLogin.getInstance().jumpToLoginPage(getActivity());
            }
            return;
        }
        if (request.getType() == LotteryActionRequest.Type.REFRESH) {
            refreshLottery(request.getActivityId());
            return;
        }
        if (request.getType() == LotteryActionRequest.Type.JOIN) {
            joinLottery(request);
            return;
        }
        if (request.getType() == LotteryActionRequest.Type.FOLLOW) {
            followAnchor(request);
            return;
        }
        if (request.getType() == LotteryActionRequest.Type.OPEN_PASSPHRASE) {
            dismissParticipationDialog();
            startPassphraseFlow(request);
            return;
        }
        if (request.getType() == LotteryActionRequest.Type.OPEN_SHARE) {
            dismissParticipationDialog();
            openShareFlow(request);
        }
    }

    private void dismissParticipationDialog() {
        if (lotteryParticipationDialog == null) {
            return;
        }
        lotteryParticipationDialog.dismissAllowingStateLoss();
        lotteryParticipationDialog = null;
    }

    private void openShareFlow(final LotteryActionRequest actionRequest) {
        if (getActivity() == null || getActivity().isFinishing()) {
            showShareFailure(actionRequest.getActivityId(), "分享暂不可用，请重试");
            return;
        }
        // The share dialog asks whether the request is still the controller's pending OPEN_SHARE
        // action before enabling sharing.
        LiveDialogController.getInstance().showActivityDialogWithCallback(
                getActivity().getSupportFragmentManager(),
                getActivity(),
                new LiveDialogController.ShareOptionListener() {
                    @Override
                    public boolean isShareEnabled() {
                        return lotteryManager != null
                                && lotteryManager.isPendingAction(
                                actionRequest.getActivityId(),
                                actionRequest.getGeneration(),
                                LotteryActionRequest.Type.OPEN_SHARE);
                    }

                    @Override
                    public void onOptionSelected(int type) {
                        // Options 1 and 2 store the activity id in pendingAction, which onResume
                        // hands to requestShareRefresh.
                        if (type == 1 || type == 2) {
                            pendingAction = actionRequest.getActivityId();
                        }
                    }

                    @Override
                    public void onShareStarted(int shareLevel) {
                        if (lotteryManager == null) {
                            return;
                        }
                        // A started share confirms with the level clamped to 0..4; a handled
                        // result refreshes the dialog, marks the activity for a refresh-only
                        // detail load and runs the next request.
                        int level = clampLevel(shareLevel);
                        LotteryActionRequest nextRequest = lotteryManager.confirmAction(
                                actionRequest.getActivityId(),
                                actionRequest.getGeneration(),
                                level);
                        if (!nextRequest.wasHandled()) {
                            return;
                        }
                        syncParticipationState();
                        refreshActivityId = actionRequest.getActivityId();
                        handleActionRequest(nextRequest);
                    }

                    @Override
                    public void onShareError(String errorMessage) {
                        showShareFailure(actionRequest.getActivityId(), errorMessage);
                    }
                });
    }

    private void showShareFailure(String activityId, String message) {
        // Toasts only when the controller actually had a pending action to cancel.
        if (lotteryManager == null || !lotteryManager.cancelPendingAction(activityId)) {
            return;
        }
        syncParticipationState();
        if (getContext() != null) {
            String toastMessage = TextUtils.isEmpty(message) ? "分享暂不可用，请重试" : message;
            ToastManager.appDefaultToast(getContext(), toastMessage);
        }
    }

    private void startPassphraseFlow(final LotteryActionRequest actionRequest) {
        LotteryPassphraseInputState inputState = actionRequest.getPassphraseInputState();
        // One composer at a time, and only with an activity and non-empty passphrase content.
        if (isLotteryShowing || getActivity() == null || inputState == null || TextUtils.isEmpty(inputState.getContent())) {
            return;
        }
        isLotteryShowing = true;
        lotteryTitle = actionRequest.getActivityId();
        CommentDialogManager.getInstance().showComposerWithText(getActivity(), new CommentListener() {
            @Override
            public void onCommentSent(CommentInputState inputState) {
                if (lotteryManager == null) {
                    return;
                }
                // The typed text goes to the controller; only SEND_PASSPHRASE proceeds to sending,
                // anything else disables the send button with a toast.
                LotteryActionRequest nextRequest = lotteryManager.submitPassphrase(actionRequest.getActivityId(), inputState.getInputText());
                syncParticipationState();
                if (nextRequest.getType() == LotteryActionRequest.Type.SEND_PASSPHRASE) {
                    sendPassphrase(nextRequest);
                } else {
                    CommentDialogManager.getInstance().setSendEnabled(false);
                    if (getContext() != null) {
                        ToastManager.appDefaultToast(getContext(), "请发送指定评论内容");
                    }
                }
            }

            @Override
            public void onDraftChanged(CommentInputState inputState) {
                // This callback ends the flow: the flags are cleared and the pending action
                // cancelled.
                isLotteryShowing = false;
                lotteryTitle = null;
                if (lotteryManager != null && lotteryManager.cancelPendingAction(actionRequest.getActivityId())) {
                    syncParticipationState();
                }
            }
        }, inputState.getContent());
    }

    private void sendPassphrase(final LotteryActionRequest actionRequest) {
        // Sent as a type-1 text message. Success closes the composer and may start a refresh-only
        // detail load; failure keeps the composer but disables sending; results the controller
        // does not handle are ignored.
        WDMsg msg = LiveMsgManager.getInstance().buildTextMsg(actionRequest.getActionValue(), 1);
        LiveMsgManager.getInstance().sendMsgWithCallback(msg, new LiveMsgManager.SendCallback() {
            @Override
            public void onSuccess() {
                if (lotteryManager == null) {
                    return;
                }
                LotteryActionRequest nextRequest = lotteryManager.handleActionResult(actionRequest.getActivityId(), actionRequest.getGeneration(), true);
                if (!nextRequest.wasHandled()) {
                    return;
                }
                cancelPassphraseFlow();
                syncParticipationState();
                if (getContext() != null) {
                    ToastManager.appDefaultToast(getContext(), "参与成功，请留在直播间等待开奖");
                }
                if (nextRequest.getType() == LotteryActionRequest.Type.REFRESH) {
                    refreshActivityId = actionRequest.getActivityId();
                    handleActionRequest(nextRequest);
                }
            }

            @Override
            public void onFailure(String msg) {
                if (lotteryManager == null) {
                    return;
                }
                LotteryActionRequest nextRequest = lotteryManager.handleActionResult(actionRequest.getActivityId(), actionRequest.getGeneration(), false);
                if (!nextRequest.wasHandled()) {
                    return;
                }
                CommentDialogManager.getInstance().setSendEnabled(false);
                syncParticipationState();
                if (getContext() != null) {
                    String message = TextUtils.isEmpty(msg) ? "口令发送失败，请重试" : msg;
                    ToastManager.appDefaultToast(getContext(), message);
                }
            }
        });
    }

    private void cancelPassphraseFlow() {
        // Does nothing unless the passphrase composer is open.
        if (!isLotteryShowing) {
            return;
        }
        isLotteryShowing = false;
        lotteryTitle = null;
        CommentDialogManager.getInstance().dismissDialog();
    }

    private void followAnchor(final LotteryActionRequest actionRequest) {
        chatPresenter.checkShopCollected(new ApiCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isFollowed, int code, ThorStatus thorStatus) {
                if (lotteryManager == null) {
                    return;
                }
                // The follow check result becomes the controller's next step; a confirmed follow
                // marks followed data and toasts, and a REFRESH step reloads the detail.
                LotteryActionRequest nextRequest = lotteryManager.handleActionResult(actionRequest.getActivityId(), actionRequest.getGeneration(), isFollowed);
                if (!nextRequest.wasHandled()) {
                    return;
                }
                if (Boolean.TRUE.equals(isFollowed)) {
                    LiveRoomState.getInstance().getFollowedData().setValue(true);
                    if (getContext() != null) {
                        ToastManager.appDefaultToast(getContext(), "已关注");
                    }
                }
                syncParticipationState();
                if (nextRequest.getType() == LotteryActionRequest.Type.REFRESH) {
                    handleActionRequest(nextRequest);
                } else if (getContext() != null) {
                    String message = thorStatus != null && !TextUtils.isEmpty(thorStatus.getDescription())
                            ? thorStatus.getDescription()
                            : "关注失败，请重试";
                    ToastManager.appDefaultToast(getContext(), message);
                }
            }

            @Override
            public void onError(int code, ThorException thorException) {
                if (lotteryManager == null) {
                    return;
                }
                LotteryActionRequest nextRequest = lotteryManager.handleActionResult(actionRequest.getActivityId(), actionRequest.getGeneration(), false);
                if (!nextRequest.wasHandled()) {
                    return;
                }
                syncParticipationState();
                if (getContext() != null) {
                    String message = TextUtils.isEmpty(thorException.getDescription())
                            ? "关注失败，请重试"
                            : thorException.getDescription();
                    ToastManager.appDefaultToast(getContext(), message);
                }
            }
        });
    }

    private void joinLottery(final LotteryActionRequest actionRequest) {
        chatPresenter.joinDraw(actionRequest.getActivityId(), new ApiCallback<DrawJionResponse>() {
            @Override
            public void onSuccess(DrawJionResponse drawJionResponse, int code, ThorStatus thorStatus) {
                if (lotteryManager == null) {
                    return;
                }
                // A null response becomes a null result for the controller; REFRESH reloads the
                // detail, and other outcomes toast only when the join did not report success.
                Boolean result = drawJionResponse == null ? null : drawJionResponse.getSuc();
                LotteryActionRequest nextRequest = lotteryManager.handleActionResult(actionRequest.getActivityId(), actionRequest.getGeneration(), result);
                if (!nextRequest.wasHandled()) {
                    return;
                }
                syncParticipationState();
                if (nextRequest.getType() == LotteryActionRequest.Type.REFRESH) {
                    handleActionRequest(nextRequest);
                } else if (!Boolean.TRUE.equals(result) && getContext() != null) {
                    String message = thorStatus == null ? "参与失败，请重试" : thorStatus.getDescription();
                    ToastManager.appDefaultToast(getContext(), message);
                }
            }

            @Override
            public void onError(int code, ThorException thorException) {
                if (lotteryManager == null) {
                    return;
                }
                LotteryActionRequest nextRequest = lotteryManager.handleActionResult(actionRequest.getActivityId(), actionRequest.getGeneration(), false);
                if (!nextRequest.wasHandled()) {
                    return;
                }
                syncParticipationState();
                if (getContext() != null) {
                    ToastManager.appDefaultToast(getContext(), thorException.getDescription());
                }
            }
        });
    }

    private void refreshLottery(String activityId) {
        // Starts a new generation, marks a request active and loads the activity's detail.
        if (TextUtils.isEmpty(activityId) || lotteryManager == null) {
            return;
        }
        detailRequestActive = true;
        int newGeneration = ++lotteryGeneration;
        fetchLotteryDetail(activityId, newGeneration);
    }

    private void syncParticipationState() {
        // Pushes the controller's dialog state into the open participation dialog, if there is
        // one.
        if (lotteryParticipationDialog == null || lotteryManager == null) {
            return;
        }
        LotteryDialogState dialogState = lotteryManager.buildDialogState();
        lotteryParticipationDialog.updateState(dialogState);
    }

    private void loadAdBanners() {
        chatPresenter.loadAdNotice(new ApiCallback<AdNoticeResponse>() {
            @Override
            public void onSuccess(AdNoticeResponse adNoticeResponse, int i, ThorStatus thorStatus) {
                if (adNoticeResponse == null) {
                    return;
                }
                if (adNoticeResponse.getOperateZone1() == null) {
                    return;
                }
                // Only operate zone 1 is used: the first item drives the first banner and the
                // second item the second; later items are ignored. Each availability flag needs
                // both a landing page and material.
                int index = 0;
                for (final AdNoticeItem item : adNoticeResponse.getOperateZone1()) {
                    if (index == 0 && null != item) {
                        LiveTracker.trackPositionExposure(LiveRoomState.getInstance(), "banner", 0);
                        adGif1.load(item.getMaterial());
                        LiveRoomState.getInstance().setFirstBannerAvailable(!TextUtils.isEmpty(item.getLandingPage()) && !TextUtils.isEmpty(item.getMaterial()) ? true : false);
                        adGif1.setVisibility(LiveRoomState.getInstance().isCommented() ? View.VISIBLE : View.GONE);
                        if (!TextUtils.isEmpty(item.getLandingPage())) {
                            adGif1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public synchronized void onClick(View view) {
                                    LiveTracker.trackBannerClick(LiveRoomState.getInstance(), item.getLandingPage(), 0);
                                    LiveNavigator.openWebPost(getActivity(), item.getLandingPage(), null, null);
                                }
                            });
                        }
                    } else if (index == 1) {
                        LiveTracker.trackPositionExposure(LiveRoomState.getInstance(), "banner", 1);
                        adGif2.load(item.getMaterial());
                        LiveRoomState.getInstance().setSecondBannerAvailable(!TextUtils.isEmpty(item.getLandingPage()) && !TextUtils.isEmpty(item.getMaterial()) ? true : false);
                        adGif2.setVisibility(LiveRoomState.getInstance().isEnded() ? View.VISIBLE : View.GONE);
                        adGif2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public synchronized void onClick(View view) {
                                LiveTracker.trackBannerClick(LiveRoomState.getInstance(), item.getLandingPage(), 1);

                                LiveNavigator.openWebPost(getActivity(), item.getLandingPage(), null, null);
                            }
                        });
                    }
                    index++;
                }
            }

            @Override
            public void onError(int i, ThorException e) {

            }
        });
    }

    private void applyFansState(boolean isFollowed) {
        // Being followed also loads fans info, with isFromUser false so no page opens.
        LiveRoomState.getInstance().setFollowed(isFollowed);
        if (isFollowed) {
            loadFansInfo(false);
        }
    }

    /**
     * isFromUser separates a tap from the automatic call: only taps open the go page when the user
     * does not yet qualify, track the click, and toast errors.
     */
    private void loadFansInfo(final boolean isFromUser) {
        chatPresenter.loadBeFans(new ApiCallback<BeFansBean>() {
            @Override
            public void onSuccess(BeFansBean beFansBean, int i, ThorStatus thorStatus) {
                if (null == beFansBean) {
                    return;
                }
                LiveRoomState.getInstance().setLiked(beFansBean.getQualified());
                closeIcon.setVisibility(LiveRoomState.getInstance().isLiked() ? View.GONE : View.VISIBLE);
                followGuideView.setVisibility(LiveRoomState.getInstance().isLiked() ? View.GONE : View.VISIBLE);
                followedBadgeView.setVisibility(LiveRoomState.getInstance().isLiked() ? View.VISIBLE : View.GONE);
                LiveTracker.trackEarnExposure(LiveRoomState.getInstance(), followedBadgeView);
                if (!TextUtils.isEmpty(beFansBean.getGoPage()) &&
                        isFromUser && !LiveRoomState.getInstance().isLiked()) {
                    LiveNavigator.openWebPost(getActivity(), beFansBean.getGoPage(), null, null);
                }
                if (isFromUser) {
                    LiveTracker.trackSpreadClick(LiveRoomState.getInstance(), "earn");
                }
            }

            @Override
            public void onError(int i, ThorException e) {
                if (isFromUser) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), e.getMessage());
                }
            }
        });
    }

    private void observeViewerCount() {
        // Values from unread data are written to both goods count labels.
        LiveRoomState.getInstance().getUnreadData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                updateCounts(integer);
            }

            synchronized private void updateCounts(Integer number) {
                countText.setText(String.valueOf(number));
                goodsNumVod.setText(String.valueOf(number));
            }
        });
    }

    private LinearLayout topLayout;

    private boolean initSuccess;

    private FrameLayout bottomFrameContainer;

    /**
     * Registers the view-lifecycle observers that turn LiveRoomState changes into UI, the network
     * and login hooks, and the two repeating loadingLayout tasks; it must run once per view, after
     * initViews.
     */
    private void initObservers() {

        LiveRoomState.getInstance().getLiveIndexData().observe(this.getViewLifecycleOwner(), new Observer<LiveIndexBean>() {
            @Override
            public void onChanged(LiveIndexBean liveIndexBean) {
                onLiveIndexChanged(liveIndexBean);
            }

            synchronized public void onLiveIndexChanged(LiveIndexBean liveIndexBean){

                // Effects pause as soon as the index reports the live ended, before anything else
                // reacts.
                if (giftEffectView != null && liveIndexBean != null && liveIndexBean.getLiveInfo() != null && liveIndexBean.getLiveInfo().isLiveEnd()) {
                    giftEffectView.pause();
                }
                // The gift session is rebuilt for every index change, partial updates included.
                LiveFragment.this.onLiveIndexChanged(liveIndexBean);

                // An ended live without replay shows the finished layout and stops here.
                if (liveIndexBean != null
                        && liveIndexBean.getLiveInfo() != null
                        && liveIndexBean.getLiveInfo().isLiveEnd()
                        && liveIndexBean.getReplay() == null) {
                    LiveFloatUtil.getInstance().setEnd(true);
                    onLiveFinished("本场直播已结束");
                    LiveRoomState.getInstance().getLivingData().setValue(false);
                    return;
                }
                if (goodsDialogShowing) {
                    hideOptionalViews();
                    return;
                }

                // Everything below needs both an index and a logged-in user.
                if (liveIndexBean != null && WdLogin.getInstance().isLogin()) {

                    countText.setText(String.valueOf(liveIndexBean.getItemTotalAmount()));

                    goodsNumVod.setText(String.valueOf(liveIndexBean.getItemTotalAmount()));

                    if (liveIndexBean.getLiveInfo() != null && liveIndexBean.getLiveInfo().isLiveEnd()) {
                        if (liveIndexBean.getReplay() != null) {
                            LiveRoomState.getInstance().setReplayStatus(liveIndexBean.getReplay().getReplayStatus());
                            if (TextUtils.isEmpty(liveIndexBean.getReplay().getCutUrl()) && TextUtils.isEmpty(liveIndexBean.getReplay().getReplayUrl())) {
                                LiveRoomState.getInstance().setReplayUrlEmpty(true);
                            }
                        }
                    }

                    // The shop and live-info sections run only for UPDATE_ALL updates; partial
                    // updates only refresh counts and the secondary loads further down.
                    if (liveIndexBean.getShopInfo() != null && liveIndexBean.getLiveUpdateState() == LiveUpdateState.UPDATE_ALL) {

                        //设置店铺logo
                        badgeImage.load(liveIndexBean.getShopInfo().getShopLogo());
                        //设置店铺名称
                        shopNameText.setText(liveIndexBean.getShopInfo().getShopName());
                        LiveRoomState.getInstance().setShopId(liveIndexBean.getShopInfo().getShopId());
                        LiveRoomState.getInstance().setShopName(liveIndexBean.getShopInfo().getShopName());
                        if (liveIndexBean.getShopInfo().isFollowed()) {
                            LiveRoomState.getInstance().getFollowedData().setValue(true);
                        } else {
                            LiveRoomState.getInstance().getFollowedData().setValue(false);
                            if (!LiveRoomState.getInstance().isHistoryShowing()) {
                                // An unfollowed shop marks user activity, with idle work requested
                                // when autoPush is 1.
                                markUserActivity(liveIndexBean.getLiveInfo().getAutoPush() == 1);
                            }
                        }
                    }

                    if (liveIndexBean.getLiveInfo() != null && liveIndexBean.getLiveUpdateState() == LiveUpdateState.UPDATE_ALL) {
                        if (liveIndexBean.getLiveRank() != null && !TextUtils.isEmpty(liveIndexBean.getLiveRank().getRankNameAndRank())) {
                            rankText.setText(liveIndexBean.getLiveRank().getRankNameAndRank());
                            rankLayout.setVisibility(View.VISIBLE);
                            LiveRoomState.getInstance().setRankType(liveIndexBean.getLiveRank().getRankType());
                            LiveRoomState.getInstance().setRankShown(true);
                        } else {
                            rankLayout.setVisibility(View.GONE);
                            LiveRoomState.getInstance().setRankShown(false);
                        }

                        if (liveIndexBean.getLiveRank() != null && !TextUtils.isEmpty(liveIndexBean.getLiveRank().getRankName())) {
                            LiveRoomState.getInstance().setRankName(liveIndexBean.getLiveRank().getRankName());
                        }
                        boostEntranceLayout.setVisibility(liveIndexBean.getLiveInfo().getAssist() == 1 ? View.VISIBLE : View.GONE);
                        LiveRoomState.getInstance().setAssistShown(liveIndexBean.getLiveInfo().getAssist() == 1);

                        platformType = liveIndexBean.getLiveInfo().getPlatform();
                        LiveRoomState.getInstance().setPlatform(liveIndexBean.getLiveInfo().getPlatform());

                        //官方直播滑动设置
                        if (liveIndexBean.getLiveInfo().getOfficialRec() == 1) {
                            ((WDBLivePullActivity) getActivity()).setbForbidSlideFlag(false);
                            ((WDBLivePullActivity) getActivity()).doFragmentAction(liveId);
                        } else {
                            ((WDBLivePullActivity) getActivity()).setbForbidSlideFlag(true);
                        }

                        LiveTracker.trackCouponEntryExposure(LiveRoomState.getInstance());
                        //助力曝光
                        LiveTracker.trackLiveExposure(LiveRoomState.getInstance(), boostEntranceLayout, "boost_entrance");

                        LiveRoomState.getInstance().setValuePoint(liveIndexBean.getLiveInfo().getValuePoint() == null ? "" : liveIndexBean.getLiveInfo().getValuePoint());
                        LiveRoomState.getInstance().setPrePost(liveIndexBean.getLiveInfo().getPrePost() == null ? "" : liveIndexBean.getLiveInfo().getPrePost());

                        // Live: playback starts, 500 ms later when path list data is non-empty,
                        // and the notice follows noticeStatus. Not started: the placeholder player
                        // shows the status text. Ended: the replay status is published, again
                        // delayed with paths, or the status text is shown without replay.
                        if (liveIndexBean.getLiveInfo().isLiving()) {
                            LiveFloatUtil.getInstance().setEnd(false);

                            List<String> mTxtPaths = LiveRoomState.getInstance().getPathListData().getValue();
                            if (mTxtPaths != null && mTxtPaths.size() != 0) {
                                WdUtils.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        playLive(liveIndexBean);
                                    }
                                }, 500L);

                            } else {
                                playLive(liveIndexBean);

                            }

                            if (liveIndexBean.getLiveInfo().getNoticeStatus() == 1) {
                                if (!TextUtils.isEmpty(liveIndexBean.getLiveInfo().getNotice())) {
                                    noticeView.setVisibility(View.VISIBLE);
                                    if (rootView.findViewById(R.id.video_notice_view_space) != null) {
                                        rootView.findViewById(R.id.video_notice_view_space).setVisibility(View.VISIBLE);
                                    }
                                    noticeText.setText(liveIndexBean.getLiveInfo().getNotice());
                                } else {
                                    noticeView.setVisibility(View.GONE);
                                    if (rootView.findViewById(R.id.video_notice_view_space) != null) {
                                        rootView.findViewById(R.id.video_notice_view_space).setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                noticeView.setVisibility(View.GONE);
                                if (rootView.findViewById(R.id.video_notice_view_space) != null) {
                                    rootView.findViewById(R.id.video_notice_view_space).setVisibility(View.GONE);
                                }
                                rootView.findViewById(R.id.video_notice_view_space).setVisibility(View.GONE);
                            }
                        } else if (liveIndexBean.getLiveInfo().isLiveUnStart()) {
                            LiveFloatUtil.getInstance().setEnd(true);
                            //没有开始的时候显示播放器
                            LivePlayerManager.getInstance().showPlayer(getActivity(), true, playerView);
                            LivePlayerManager.getInstance().sendTextWithFlag(liveIndexBean.getLiveInfo().getLiveStatusText(), false);

                            noticeView.setVisibility(View.GONE);
                            if (rootView.findViewById(R.id.video_notice_view_space) != null) {
                                rootView.findViewById(R.id.video_notice_view_space).setVisibility(View.GONE);
                            }
                        } else if (liveIndexBean.getLiveInfo().isLiveEnd()) {
                            LiveFloatUtil.getInstance().setEnd(true);
                            if (LiveRoomState.getInstance().isReplayEnabled()) {

                                List<String> mTxtPaths = LiveRoomState.getInstance().getPathListData().getValue();
                                if (mTxtPaths != null && mTxtPaths.size() != 0) {
                                    WdUtils.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            LiveRoomState.getInstance().getPlayStatusData().setValue(LiveRoomState.getInstance().getReplayStatus());

                                        }
                                    }, 500L);

                                } else {
                                    LiveRoomState.getInstance().getPlayStatusData().setValue(LiveRoomState.getInstance().getReplayStatus());

                                }
                            } else {
                                LivePlayerManager.getInstance().sendTextWithFlag(liveIndexBean.getLiveInfo().getLiveStatusText(), false);

                                noticeView.setVisibility(View.GONE);
                                if (rootView.findViewById(R.id.video_notice_view_space) != null) {
                                    rootView.findViewById(R.id.video_notice_view_space).setVisibility(View.GONE);
                                }
                            }
                        }

                        LiveRoomState.getInstance().getLivingData().setValue(liveIndexBean.getLiveInfo().isLiving());

                        // History loads only while not yet shown, with a current callback, and
                        // while this page's live id is the current one.
                        if (!LiveRoomState.getInstance().isHistoryShowing() && commentHistory != null && TextUtils.equals(liveId, LiveRoomState.getInstance().getCurrentLiveId())) {
                            chatPresenter.loadHistoryComments(0L, commentHistory);
                        }
                        chatPresenter.reportRecommend();
                        if (!LiveRoomState.getInstance().isHistoryShowing()) {
                            loadGoodsList();
                            applyFansState(liveIndexBean.getLiveInfo().getSpread() == 1);

                        }

                        chatPresenter.refreshCouponCount();

                    }

                    //分享曝光
                    LiveTracker.trackLiveShare(LiveFragment.this, LiveRoomState.getInstance());

                    // These secondary loads run for every logged-in index update, partial ones
                    // included.
                    loadAdBanners();
                    refreshAwardStatus();
                    subscribeRedPacket();
                    loadAdCoupon();
                    loadPinnedMessage();
                }

            }

        });

        //网络监听
        if (networkObserver == null) {
            // Remembers a loss of network and, on the first change with network back, resumes the
            // player and rejoins the room once.
            networkObserver = new NetWorkChangeUtil.NetWorkChangeObserver() {
                //当前是否断网了
                private boolean isNetLost;

                @Override
                public void observe(NetWorkChangeUtil.NetStatus status) {
                    if (!AppUtil.hasNetWork(AppUtil.getAppContext())) {
                        isNetLost = true;
                    } else {
                        //有网了
                        if (isNetLost) {
                            LivePlayerManager.getInstance().resume();
                            LiveMsgManager.getInstance().rejoinLiveRoom();
                            isNetLost = false;
                        }
                    }

                }
            };
        }
        NetWorkChangeUtil.getInstance().addObserver(networkObserver, getActivity());

        //监听登录成功
        loginPostProcessor = new PostProcessor() {
            @Override
            synchronized public void postSuccessProcess(LoginResponse response) {
                // After login the gift state is rebuilt from the stored index, the player resumes,
                // watch permission is checked again, and the lottery controller may ask for a
                // refresh.
                LiveFragment.this.onLiveIndexChanged(LiveRoomState.getInstance().getLiveIndexData().getValue());
                LivePlayerManager.getInstance().resume();
                checkWatchPermission();
                if (lotteryManager != null) {
                    handleActionRequest(lotteryManager.requestRefresh());
                }
            }
        };
        WdLogin.getInstance().registerPostProcessor(loginPostProcessor);

        LiveRoomState.getInstance().getClearScreenData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                applyClearState(aBoolean);
            }

            // True clears all overlays and cancels bubbles; false restores each element from its
            // stored flag rather than showing everything, e.g. the notice only with non-blank
            // text.
            public void applyClearState(Boolean aBoolean) {
                goodsOnScreenLayout.setClearState(aBoolean);
                evaluateLotteryAccess(isFragmentActive());
                if (giftEffectView != null) {
                    giftEffectView.setPageState(resolveEffectPageState());
                }
                if (aBoolean) {
                    rootContainer.setVisibility(View.INVISIBLE);
                    bottomHintText.setVisibility(View.INVISIBLE);
                    followGuideView.setVisibility(View.GONE);
                    followedBadgeView.setVisibility(View.GONE);
                    closeIcon.setVisibility(View.GONE);
                    liveMoreButton.setVisibility(View.GONE);
                    tweetView.setVisibility(View.INVISIBLE);
                    tweetView.cancelAnimation();
                    bottomPanel.cancel();
                    cleanScreenButton.setVisibility(View.VISIBLE);
                    clearShareFollowNotices();
                    cancelEnterRoomBubble();
                    noticeView.setVisibility(View.INVISIBLE);
                    if (rootView.findViewById(R.id.video_notice_view_space) != null) {
                        rootView.findViewById(R.id.video_notice_view_space).setVisibility(View.INVISIBLE);
                    }
                    goodsOnScreenLayout.setVisibility(View.GONE);
                    boostEntranceLayout.setVisibility(View.GONE);
                    rankLayout.setVisibility(View.GONE);
                    couponLayout.setVisibility(View.GONE);
                    if (bottomFrameContainer != null) {
                        bottomFrameContainer.setVisibility(View.GONE);
                    }
                    adGif1.setVisibility(View.GONE);
                    adGif2.setVisibility(View.GONE);
                    actionLayout.setVisibility(View.GONE);
                    redPacketLayout.setVisibility(View.GONE);
                    inputLayout.setVisibility(View.GONE);
                } else {
                    actionLayout.setVisibility(View.VISIBLE);
                    rootContainer.setVisibility(View.VISIBLE);
                    bottomHintText.setVisibility(View.VISIBLE);
                    followGuideView.setVisibility(View.VISIBLE);
                    liveMoreButton.setVisibility(View.VISIBLE);
                    tweetView.setVisibility(View.VISIBLE);
                    cleanScreenButton.setVisibility(View.GONE);
                    updateGiftEntryVisibility();
                    updateLotteryEntryVisibility();

                    adGif1.setVisibility(LiveRoomState.getInstance().isFirstAdShown() ? View.VISIBLE : View.GONE);
                    adGif2.setVisibility(LiveRoomState.getInstance().isSecondAdShown() ? View.VISIBLE : View.GONE);

                    noticeView.setVisibility(TextUtils.isEmpty(noticeText.getText().toString().trim()) ? View.GONE : View.VISIBLE);

                    // expireTopMessage may hide an expired pin here; an unexpired pin with an
                    // expiry is shown again.
                    if (!expireTopMessage() & durationMillis > 0) {
                        inputLayout.setVisibility(View.VISIBLE);
                    }

                    if (rootView.findViewById(R.id.video_notice_view_space) != null) {
                        rootView.findViewById(R.id.video_notice_view_space).setVisibility(TextUtils.isEmpty(noticeText.getText().toString().trim()) ? View.GONE : View.VISIBLE);
                    }

                    goodsOnScreenLayout.setVisibility(goodsOnScreenLayout.hasSelectedGoods() ? View.VISIBLE : View.GONE);

                    boostEntranceLayout.setVisibility(LiveRoomState.getInstance().isAssistShown() ? View.VISIBLE : View.GONE);
                    rankLayout.setVisibility(LiveRoomState.getInstance().isRankShown() ? View.VISIBLE : View.GONE);

                    // 红包曝光
                    redPacketLayout.setVisibility(LiveRoomState.getInstance().isRedPacketShown() ? View.VISIBLE : View.GONE);
                    if (LiveRoomState.getInstance().isRedPacketShown()) {
                        LiveTracker.trackPageExposure("toRadBag");
                    }
                    //助力曝光
                    LiveTracker.trackLiveExposure(LiveRoomState.getInstance(), boostEntranceLayout, "boost_entrance");
                    if (LiveRoomState.getInstance().hasEarnEntry()) {
                        followGuideView.setVisibility(LiveRoomState.getInstance().isEarnEntryActive() ? View.GONE : View.VISIBLE);
                        followedBadgeView.setVisibility(LiveRoomState.getInstance().isEarnEntryActive() ? View.VISIBLE : View.GONE);
                        LiveTracker.trackEarnExposure(LiveRoomState.getInstance(), followedBadgeView);
                        closeIcon.setVisibility(LiveRoomState.getInstance().isEarnEntryActive() ? View.GONE : View.VISIBLE);
                    } else {
                        followGuideView.setVisibility(View.VISIBLE);
                        followedBadgeView.setVisibility(View.GONE);
                        closeIcon.setVisibility(View.GONE);
                    }

                }
            }
        });

        LiveRoomState.getInstance().getLivingData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                applyLiveState(aBoolean);
            }

            synchronized public void applyLiveState(Boolean aBoolean) {
                // isFollowChecked mirrors living data and feeds the lottery session's followed
                // input.
                isFollowChecked = Boolean.TRUE.equals(aBoolean);
                evaluateLotteryAccess(isFragmentActive());
                if (aBoolean) {
                    rootContainer.setVisibility(View.VISIBLE);
                    bottomHintText.setVisibility(View.VISIBLE);

                } else {
                    rootContainer.setVisibility(View.INVISIBLE);
                    bottomHintText.setVisibility(View.GONE);
                }
            }
        });

        LiveRoomState.getInstance().getFollowedData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                applyFollowState(aBoolean);
            }

            synchronized public void applyFollowState(Boolean aBoolean) {
                int minWidth = WdUtils.dpToPx(getContext(), 100.0F);
                int maxWidth = WdUtils.dpToPx(getContext(), 160.0F);
                // Following hides the hint and lets the shop name use 160 dp instead of 100 dp.
                followHintText.setVisibility(aBoolean ? View.GONE : View.VISIBLE);
                shopNameText.setMaxWidth(aBoolean ? maxWidth : minWidth);
            }
        });

        LiveRoomState.getInstance().getFollowActionData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                onShopChanged(aBoolean);
            }

            synchronized public void onShopChanged(Boolean aBoolean) {
                // A follow action sends a type-7 text message when shop info exists, then checks
                // the follow result.
                if (LiveRoomState.getInstance().getLiveIndexData().getValue() != null && LiveRoomState.getInstance().getLiveIndexData().getValue().getShopInfo() != null) {
                    LiveTracker.trackFollowClick(LiveRoomState.getInstance());
                    LiveMsgManager.getInstance().sendMsg(LiveMsgManager.getInstance().buildTextMsg("", 7));
                }

                handleFollowResult();
            }
        });

        LiveRoomState.getInstance().getShopUpdateData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                onShopUpdated(aBoolean);
            }

            synchronized public void onShopUpdated(Boolean aBoolean) {
                LiveIndexBean liveIndexBean = LiveRoomState.getInstance().getLiveIndexData().getValue();
                if (liveIndexBean != null && liveIndexBean.getShopInfo() != null) {
                    loadAdCoupon();
                }
            }
        });

        LiveRoomState.getInstance().getPlayStatusData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer code) {
                onStatusCode(code);
            }

            // Codes 0, −100, −200, −500, a missing index, or a replay without URLs end the page;
            // 100 shows the placeholder with a fixed status text; 200, 250, 300, 400 and −250
            // leave the room, hide overlays and start replay playback. Other codes do nothing.
            synchronized public void onStatusCode(Integer code) {
                if (LiveRoomState.getInstance().getLiveIndexData() == null || LiveRoomState.getInstance().getLiveIndexData().getValue() == null) {
                    onLiveFinished("直播结束");
                    return;
                }
                LiveInfoBean liveInfoBean = LiveRoomState.getInstance().getLiveIndexData().getValue().getLiveInfo();
                LiveReplay replayBean = LiveRoomState.getInstance().getLiveIndexData().getValue().getReplay();
                if (code == 0
                        ||
                        code == -100
                        ||
                        code == -200
                        ||
                        code == -500) {
                    onLiveFinished("直播结束");
                    return;
                }
                if (code == 100) {
                    if (buyingMsgLayout != null) {
                        buyingMsgLayout.clearAll();
                    }
                    LiveMsgManager.getInstance().leaveLiveRoom();
                    hideAllViews();
                    goodsLayoutVod.setVisibility(View.GONE);
                    bottomBarView.setVisibility(View.GONE);
                    LivePlayerManager.getInstance().showPlayer(getActivity(), true, playerView);
                    LivePlayerManager.getInstance().sendTextWithFlag("回放生成中", false);

                    return;
                }
                if (replayBean != null && TextUtils.isEmpty(replayBean.getCutUrl()) && TextUtils.isEmpty(replayBean.getReplayUrl())) {
                    onLiveFinished("直播结束");
                    return;
                }
                if (code == 200 ||
                        code == 250 ||
                        code == 300 ||
                        code == 400 ||
                        code == -250) {
                    if (buyingMsgLayout != null) {
                        buyingMsgLayout.clearAll();
                    }
                    LiveMsgManager.getInstance().leaveLiveRoom();
                    hideAllViews();
                    LivePlayerManager.getInstance().showPlayer(getActivity(), false, playerView);
                    LivePlayerManager.getInstance().startLive(false, liveInfoBean, replayBean);
                }
            }
        });

        LiveRoomState.getInstance().getLikeData().observe(getViewLifecycleOwner(), new Observer<LiveLikeBean>() {
            @Override
            public void onChanged(LiveLikeBean liveLikeBean) {
                onLikeChanged(liveLikeBean);
            }

            synchronized public void onLikeChanged(LiveLikeBean liveLikeBean) {
                if (liveLikeBean == null) {
                    return;
                }
                // The view count is shown only when positive; a like count of zero still updates
                // the tweet view.
                if (liveLikeBean.pv > 0) {
                    viewCountText.setText(TimeUtils.formatCount(liveLikeBean.pv) + "观看");
                }

                if (liveLikeBean.like >= 0) {
                    tweetView.setTweetNum(liveLikeBean.like);
                }
            }
        });

        LiveRoomState.getInstance().getGoodsExplainData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                applyCloseState(aBoolean);
            }

            // True hides chat and overlays and lifts the bottom layout to 70 dp. False, only while
            // resumed, pauses the VOD player, releases the live player when living, then pops a
            // history fragment or restores overlays with a 15 dp margin; under clear screen only
            // the clear button and chat return.
            public void applyCloseState(Boolean aBoolean) {
                goodsExplaining = Boolean.TRUE.equals(aBoolean);
                if (giftEffectView != null) {
                    giftEffectView.setPageState(resolveEffectPageState());
                }
                evaluateLotteryAccess(isFragmentActive());
                if (aBoolean) {
                    backToLiveLayout.setVisibility(View.VISIBLE);
                    chatLayout.setVisibility(View.GONE);
                    interactionLayout.setVisibility(View.INVISIBLE);
                    closeIcon.setVisibility(View.GONE);
                    liveMoreButton.setVisibility(View.GONE);
                    clearShareFollowNotices();
                    cancelEnterRoomBubble();
                    boostEntranceLayout.setVisibility(View.GONE);
                    rankLayout.setVisibility(View.GONE);
                    actionLayout.setVisibility(View.GONE);
                    inputLayout.setVisibility(View.GONE);
                    noticeView.setVisibility(View.GONE);
                    cleanScreenButton.setVisibility(View.GONE);
                    ((RelativeLayout.LayoutParams) bottomLayout.getLayoutParams()).bottomMargin = (int) DestinyUtil.dpToPx(getActivity(), 70.0F);
                } else {
                    if (!isResumed) {
                        return;
                    }
                    VodPlayerManager.getInstance().pause();
                    if (LiveRoomState.getInstance().getLiveIndexData().getValue().getLiveInfo().isLiving()) {
                        LivePlayerManager.getInstance().release();
                    }
                    backToLiveLayout.setVisibility(View.GONE);
                    interactionLayout.setVisibility(View.VISIBLE);
                    if (LiveRoomState.getInstance().isHistoryShowing()) {

                        getChildFragmentManager().popBackStack();
                    } else {
                        ((RelativeLayout.LayoutParams) bottomLayout.getLayoutParams()).bottomMargin = (int) DestinyUtil.dpToPx(getActivity(), 15.0F);
                        if (LiveRoomState.getInstance().getClearScreenData().getValue()) {
                            //显示清屏按钮
                            cleanScreenButton.setVisibility(View.VISIBLE);
                            chatLayout.setVisibility(View.VISIBLE);
                            return;
                        }
                        if (LiveRoomState.getInstance().getLiveIndexData().getValue().getLiveInfo().isLiving()) {
                            chatLayout.setVisibility(View.VISIBLE);
                            liveMoreButton.setVisibility(View.VISIBLE);
                            boostEntranceLayout.setVisibility(LiveRoomState.getInstance().isAssistShown() ? View.VISIBLE : View.GONE);
                            rankLayout.setVisibility(LiveRoomState.getInstance().isRankShown() ? View.VISIBLE : View.GONE);
                            actionLayout.setVisibility(View.VISIBLE);
                            noticeView.setVisibility(TextUtils.isEmpty(noticeText.getText().toString().trim()) ? View.GONE : View.VISIBLE);
                            if (!expireTopMessage() & durationMillis > 0) {
                                inputLayout.setVisibility(View.VISIBLE);
                            }
                            if (LiveRoomState.getInstance().hasEarnEntry()) {
                                followGuideView.setVisibility(LiveRoomState.getInstance().isEarnEntryActive() ? View.GONE : View.VISIBLE);
                                followedBadgeView.setVisibility(LiveRoomState.getInstance().isEarnEntryActive() ? View.VISIBLE : View.GONE);
                                closeIcon.setVisibility(LiveRoomState.getInstance().isEarnEntryActive() ? View.GONE : View.VISIBLE);
                            } else {
                                followGuideView.setVisibility(View.VISIBLE);
                                followedBadgeView.setVisibility(View.GONE);
                                closeIcon.setVisibility(View.GONE);
                            }
                            goodsOnScreenLayout.setVisibility(goodsOnScreenLayout.hasSelectedGoods() ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            }
        });

        // Each run reloads likes and reposts itself 30000 ms later, so a single post starts a loop
        // that lasts until the task is removed.
        hideNoticeTask = new Runnable() {
            @Override
            synchronized public void run() {
                chatPresenter.loadLiveLike();
                loadingLayout.postDelayed(hideNoticeTask, 30000L);
            }
        };

        // Each run sends likes and reposts itself 5000 ms later, looping until removed in onStop
        // or hideAllViews.
        deferredTask = new Runnable() {
            @Override
            synchronized public void run() {
                chatPresenter.sendLikes();
                loadingLayout.postDelayed(deferredTask, 5000L);
            }
        };
    }

    /**
     * Whether the room's overlays are cleared off the video (the clear-screen state).
     */
    public boolean isPageHidden() {
        return Boolean.TRUE.equals(LiveRoomState.getInstance().getClearScreenData().getValue());
    }

    public void setPageHidden(boolean hidden) {
        LiveRoomState.getInstance().getClearScreenData().setValue(hidden);
    }

    /**
     * Used for replay and the placeholder code: switches to the VOD share and goods buttons, hides
     * live overlays, checks the goods-explain switch again and stops both loadingLayout loops.
     */
    private void hideAllViews() {
        if (giftEffectView != null) {
            giftEffectView.pause();
        }
        goodsOnScreenLayout.hide();
        maskView.setVisibility(View.VISIBLE);
        bottomBarView.setVisibility(View.GONE);

        goodsLayoutVod.setVisibility(View.VISIBLE);
        rootContainer.setVisibility(View.GONE);
        bottomHintText.setVisibility(View.INVISIBLE);
        followGuideView.setVisibility(View.GONE);
        followedBadgeView.setVisibility(View.GONE);
        closeIcon.setVisibility(View.GONE);
        liveMoreButton.setVisibility(View.GONE);
        tweetView.setVisibility(View.INVISIBLE);
        tweetView.cancelAnimation();
        bottomPanel.cancel();
        cleanScreenButton.setVisibility(View.GONE);
        clearShareFollowNotices();
        cancelEnterRoomBubble();

        noticeView.setVisibility(View.GONE);
        if (rootView.findViewById(R.id.video_notice_view_space) != null) {
            rootView.findViewById(R.id.video_notice_view_space).setVisibility(View.GONE);
        }
        updateGoodsExplainVisibility();

        inputLayout.setVisibility(View.GONE);
        goodsOnScreenLayout.setVisibility(View.GONE);
        boostEntranceLayout.setVisibility(View.GONE);
        rankLayout.setVisibility(View.GONE);
        couponLayout.setVisibility(View.GONE);
        if (bottomFrameLayout != null) {
            bottomFrameLayout.setVisibility(View.GONE);
        }

        loadingLayout.removeCallbacks(hideNoticeTask);
        loadingLayout.removeCallbacks(deferredTask);
    }

    private void updateGoodsExplainVisibility() {
        // The switch shows only when explain items exist and tip data is not 100.
        chatPresenter.loadGoodsExplain(liveId, new ApiCallback<LiveGoodsExplainItemsBean>() {

            @Override
            public void onSuccess(LiveGoodsExplainItemsBean liveGoodsExplainItemsBean, int i, ThorStatus thorStatus) {
                if (liveGoodsExplainItemsBean != null
                    && liveGoodsExplainItemsBean.explainItemInfoList != null
                    && liveGoodsExplainItemsBean.explainItemInfoList.size() > 0
                    && ((Integer) LiveRoomState.getInstance().getTipData().getValue()).intValue() != 100) {
                    LiveTracker.trackItemDetailSwitchExposure();
                    goodsExplainLayout.setVisibility(View.VISIBLE);
                } else {
                    goodsExplainLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(int i, ThorException e) {

            }
        });
    }

    /**
     * Sets goodsDialogShowing, which later index, goods and entry updates check to keep the
     * finished layout, then shows the player placeholder with a fixed text and dismisses the room
     * dialogs.
     */
    private void onLiveFinished(String message) {
        goodsDialogShowing = true;
        hideOptionalViews();
        LivePlayerManager.getInstance().showPlayer(getActivity(), true, playerView);
        LivePlayerManager.getInstance().sendTextWithFlag("\u672c\u573a\u76f4\u64ad\u5df2\u7ed3\u675f", false);
        LiveDialogController.getInstance().dismissAll();
    }

    /**
     * Each view is null-checked because this can run from initViews and from observers; the shop
     * logo's parent is hidden as well.
     */
    private void hideOptionalViews() {
        if (rootContainer != null) rootContainer.setVisibility(View.GONE);
        if (interactionLayout != null) interactionLayout.setVisibility(View.GONE);
        if (chatLayout != null) chatLayout.setVisibility(View.GONE);
        if (bottomHintText != null) bottomHintText.setVisibility(View.GONE);
        if (tweetView != null) tweetView.setVisibility(View.GONE);
        if (badgeImage != null) {
            badgeImage.setVisibility(View.GONE);
            if (badgeImage.getParent() instanceof View) {
                ((View) badgeImage.getParent()).setVisibility(View.GONE);
            }
        }
        if (shopNameText != null) shopNameText.setVisibility(View.GONE);
        if (viewCountText != null) viewCountText.setVisibility(View.GONE);
        if (followGuideView != null) followGuideView.setVisibility(View.GONE);
        if (maskView != null) maskView.setVisibility(View.GONE);
        if (followedBadgeView != null) followedBadgeView.setVisibility(View.GONE);
        if (closeIcon != null) closeIcon.setVisibility(View.GONE);
        if (liveMoreButton != null) liveMoreButton.setVisibility(View.GONE);
        if (cleanScreenButton != null) cleanScreenButton.setVisibility(View.GONE);
        if (bottomBarView != null) bottomBarView.setVisibility(View.GONE);
        if (goodsLayoutVod != null) goodsLayoutVod.setVisibility(View.GONE);
        if (panelView != null) panelView.setVisibility(View.GONE);
        if (actionLayout != null) actionLayout.setVisibility(View.GONE);
        if (drawInLayout != null) drawInLayout.setVisibility(View.GONE);
        if (boostEntranceLayout != null) boostEntranceLayout.setVisibility(View.GONE);
        if (rankLayout != null) rankLayout.setVisibility(View.GONE);
        if (redPacketLayout != null) redPacketLayout.setVisibility(View.GONE);
        if (goodsOnScreenLayout != null) goodsOnScreenLayout.hide();
        if (bottomContainer != null) bottomContainer.setVisibility(View.GONE);
        if (noticeView != null) noticeView.setVisibility(View.GONE);
        if (backToLiveLayout != null) backToLiveLayout.setVisibility(View.GONE);
        if (goodsExplainLayout != null) goodsExplainLayout.setVisibility(View.GONE);
        if (followHintText != null) followHintText.setVisibility(View.GONE);
        if (couponLayout != null) couponLayout.setVisibility(View.GONE);
        if (bottomFrameLayout != null) bottomFrameLayout.setVisibility(View.GONE);
        if (buyingMsgLayout != null) buyingMsgLayout.clearAll();
        if (giftEffectView != null) giftEffectView.pause();
        if (rootView == null) return;
        final View noticeSpace = rootView.findViewById(R.id.video_notice_view_space);
        if (noticeSpace != null) {
            noticeSpace.setVisibility(View.GONE);
        }
    }

    private void bindClickListeners() {
        // These views all go to onClick; the mock button keeps its own listener.
        contentView.setOnClickListener(this);
        followGuideView.setOnClickListener(this);
        maskView.setOnClickListener(this);
        goodsLayoutVod.setOnClickListener(this);
        followedBadgeView.setOnClickListener(this);
        bottomHintText.setOnClickListener(this);
        bottomBarView.setOnClickListener(this);
        panelView.setOnClickListener(this);
        followHintText.setOnClickListener(this);
        liveMoreButton.setOnClickListener(this);
        cleanScreenButton.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        if (bottomFrameLayout != null) {
            bottomFrameLayout.setOnClickListener(this);
        }
        if (mockButton != null) {
            mockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMockEventDialog();
                }
            });
        }
    }

    private void addMockButton() {
        if (!isSubtitleEnabled() || getContext() == null || !(rootView instanceof ViewGroup)) {
            return;
        }
        mockButton = new Button(getContext());
        mockButton.setText("Live Mock");
        mockButton.setTextSize(10);
        mockButton.setAllCaps(false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                WdUtils.dpToPx(getContext(), 76),
                WdUtils.dpToPx(getContext(), 32));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.rightMargin = WdUtils.dpToPx(getContext(), 12);
        ((ViewGroup) rootView).addView(mockButton, params);
    }

    private MockPurpleVService getMockService() {
        if (giftPanelController == null) {
            PurpleVGiftDataSource source = PurpleVGiftEnv.createFallbackSource(PurpleVGiftEnv.isTestMode());
            giftPanelController = source instanceof MockPurpleVService
                    ? (MockPurpleVService) source
                    : new MockPurpleVService(PurpleVGiftEnv.getH5Host());
        }
        return giftPanelController;
    }

    private PurpleVLiveMockDriver getMockEventController() {
        if (mockEventController == null) {
            mockEventController = new PurpleVLiveMockDriver(getMockService(), new PurpleVLiveMockDriver.MockHost() {
                @Override
                public boolean isStreamActive() {
                    return tryTriggerMockSession();
                }

                @Override
                public void pushMessages(ArrayList<WDMsg> messages) {
                    messageListener.onMsgList(messages);
                }

                @Override
                public void pushGift(String targetId, int num, boolean isPro, String displayText) {
                    messageListener.notifyWithFlags(targetId, num, isPro, displayText, false);
                }

                @Override
                public void pushMessage(WDMsg msg) {
                    messageListener.onMsg(msg);
                }

                @Override
                public void pushRecord(BuyingMessage record) {
                    messageListener.onMsgModel(record);
                }

                @Override
                public boolean isCommentEnabled() {
                    return LiveFragment.this.isSubtitleEnabled() && liveSession != null && liveSession.isSpecial();
                }

                @Override
                public String getLiveId() {
                    if (LiveRoomState.getInstance().getIndexData().getValue() == null
                            || ((LiveIndexBean) LiveRoomState.getInstance().getIndexData().getValue()).getLiveInfo() == null) {
                        return "";
                    }
                    return ((LiveIndexBean) LiveRoomState.getInstance().getIndexData().getValue()).getLiveInfo().getLiveId();
                }

                @Override
                public boolean isSubtitleEnabled() {
                    return ensureSubtitleSession();
                }

                @Override
                public String getShopId() {
                    return liveSession == null ? "" : liveSession.getShopId();
                }

                @Override
                public String getGroupId() {
                    if (LiveRoomState.getInstance().getIndexData().getValue() == null
                            || ((LiveIndexBean) LiveRoomState.getInstance().getIndexData().getValue()).getLiveInfo() == null) {
                        return "";
                    }
                    return ((LiveIndexBean) LiveRoomState.getInstance().getIndexData().getValue()).getLiveInfo().getGroupid();
                }
            }, LiveRoomState.getInstance().getUserId2(),
                    LiveRoomState.getInstance().getDefaultUserName(),
                    LiveRoomState.getInstance().getAvatarUrl());
        }
        return mockEventController;
    }

    private void showMockEventDialog() {
        if (!isSubtitleEnabled() || getContext() == null) {
            return;
        }
        final List<PurpleVLiveMockEvent> events = new ArrayList<>();
        boolean artistMode = liveSession != null && liveSession.isSpecial();
        for (PurpleVLiveMockEvent event : getMockEventController().listFixtureEvents()) {
            // Gift events need an artist live room to be meaningful
            if (!artistMode && event.getType().requiresGiftFixture()) {
                continue;
            }
            events.add(event);
        }
        if (events.isEmpty()) {
            ToastManager.appDefaultToast(getContext(), "\u5f53\u524d\u76f4\u64ad\u95f4\u6ca1\u6709\u53ef\u7528\u7684 Mock \u4e8b\u4ef6");
            return;
        }
        String[] labels = new String[events.size()];
        for (int i = 0; i < events.size(); i++) {
            labels[i] = events.get(i).getType().getLabel();
        }
        new AlertDialog.Builder(getContext())
                .setTitle("Live Mock")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getMockEventController().dispatch(events.get(which));
                        ToastManager.appDefaultToast(getContext(), "\u5df2\u89e6\u53d1 " + events.get(which).getType().getLabel());
                    }
                })
                .show();
    }

    private boolean tryTriggerMockSession() {
        if (!isSubtitleEnabled() || liveSession == null || !liveSession.isSpecial()) {
            return false;
        }
        if (giftSession != null && giftSession.isPvActive()) {
            GiftSnapshot merged = getMockService().mergeArtistGifts(giftSession);
            if (merged != giftSession) {
                giftSession = merged;
                predownloadGiftMaterials(merged);
            }
            return true;
        }
        MockPurpleVService service = getMockService();
        LiveSource nextSession = service.setArtistMode(true);
        GiftSnapshot nextSnapshot = new GiftStateController(service).refresh(nextSession);
        applyMockSession(nextSession, nextSnapshot);
        return nextSnapshot.isPvActive();
    }

    private void applyMockSession(LiveSource nextSession, GiftSnapshot snapshot) {
        giftSession = snapshot;
        reportSessionFlags(snapshot);
        giftPanelState = PurpleVGiftPanelState.fromSession(giftSession);
        giftPanelHelper = createGiftSessionState(giftSession);
        countdownTimer = new EchoTracker(LiveRoomState.getInstance().getUserId2(), 10000L);
        clearGiftEffects();
        giftMaterialCache = nextSession != null && nextSession.isSpecial() ? createMaterialCache() : null;
        predownloadGiftMaterials(snapshot);
        updateGiftEntryVisibility();
        updateLotteryEntryVisibility();
        if (giftPanelDialog != null) {
            giftPanelDialog.setPanelState(giftPanelState);
        }
    }

    /**
     * Increments the refresh sequence to orphan any panel refresh, stores the new LiveSource and
     * tells LiveMsgManager whether it is special. A non-special room clears gift state; a special
     * room starts from an empty snapshot and loads state, applied only if the room is unchanged.
     */
    private void onLiveIndexChanged(LiveIndexBean indexBean) {
        pendingCount++;
        isGiftPanelShown = false;
        final LiveSource liveSource = LiveSource.fromIndexBean(indexBean);
        liveSession = liveSource;
        LiveMsgManager.getInstance().setPurpleMode(liveSource.isSpecial(), false);
        updateGiftEntryVisibility();
        if (!liveSource.isSpecial()) {
            giftSession = GiftSnapshot.empty();
            giftPanelState = null;
            giftPanelHelper = null;
            countdownTimer = new EchoTracker(LiveRoomState.getInstance().getUserId2(), 10000L);
            giftMaterialCache = null;
            clearGiftEffects();
            updateGiftEntryVisibility();
            updateLotteryEntryVisibility();
            return;
        }
        giftSession = GiftSnapshot.empty();
        giftPanelState = PurpleVGiftPanelState.fromSession(giftSession);
        giftPanelHelper = null;
        updateLotteryEntryVisibility();
        giftQueue.loadState(liveSource, new PurpleGiftService.StateCallback() {
            @Override
            public void onState(GiftSnapshot snapshot) {
                // Ignore results that arrive after the live room has changed
                if (liveSession == null || !liveSource.getLiveId().equals(liveSession.getLiveId())) {
                    return;
                }
                applySession(snapshot);
            }
        });
    }

    /**
     * Disk cache under the app cache directory limited to 314572800 bytes (300 MiB) and 60
     * entries; without a context it falls back to a cache with no downloader.
     */
    private PurpleVGiftMaterialCache createMaterialCache() {
        if (getContext() != null && getContext().getCacheDir() != null) {
            File file = new File(getContext().getCacheDir(), "purple_v_gift_materials");
            WdzbLog.info("[PurpleVGiftMaterial] cache initialized: dir=" + file.getAbsolutePath()
                    + ", maxBytes=314572800, maxCount=60");
            getContext().getAssets();
            return new PurpleVGiftMaterialCache(new MaterialDownloader(file, null), 314572800L, 60, file);
        }
        WdzbLog.warn("[PurpleVGiftMaterial] cache initialized without disk downloader");
        return new PurpleVGiftMaterialCache(null, 314572800L, 60);
    }

    private void predownloadGiftMaterials(final GiftSnapshot snapshot) {
        // Runs on the IO executor only with a cache, a valid snapshot and a non-empty gift list;
        // the cache is captured so a later replacement does not redirect the running download.
        if (giftMaterialCache == null) {
            WdzbLog.info("[PurpleVGiftMaterial] predownload skipped: cache unavailable");
            return;
        }
        if (snapshot == null) {
            WdzbLog.info("[PurpleVGiftMaterial] predownload skipped: session unavailable");
            return;
        }
        if (!snapshot.isPvValid()) {
            WdzbLog.info("[PurpleVGiftMaterial] predownload skipped: not artist live room");
            return;
        }
        if (snapshot.getGifts().isEmpty()) {
            WdzbLog.info("[PurpleVGiftMaterial] predownload skipped: gift list empty");
            return;
        }
        final PurpleVGiftMaterialCache cache = giftMaterialCache;
        WdzbLog.info("[PurpleVGiftMaterial] predownload task submitted: giftCount=" + snapshot.getGifts().size());
        VExecutorManager.INSTANCE.io().execute(new Runnable() {
            @Override
            public void run() {
                cache.predownload(snapshot.getGifts());
                WdzbLog.info("[PurpleVGiftMaterial] predownload task completed: cacheCount=" + cache.getCacheCount()
                        + ", cacheBytes=" + cache.getCacheBytes());
            }
        });
    }

    private PurpleVGiftSender createGiftSessionState(GiftSnapshot snapshot) {
        return new PurpleVGiftSender(snapshot, null, WdLogin.getInstance().isLogin(),
                LiveRoomState.getInstance().getUserId2());
    }

    private boolean shouldShowGiftEntry() {
        return giftPanelState != null && giftPanelState.shouldShowEntry();
    }

    private void updateGiftEntryVisibility() {
        if (couponLayout == null) {
            return;
        }
        // couponLayout shows only outside the finished layout and clean-screen state, when the
        // room is not special and the snapshot is not valid.
        if (!goodsDialogShowing && !Boolean.TRUE.equals(LiveRoomState.getInstance().getCleanScreenData().getValue())) {
            if (liveSession == null || !liveSession.isSpecial()) {
                if (giftSession == null || !giftSession.isPvValid()) {
                    couponLayout.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
        couponLayout.setVisibility(View.GONE);
    }

    private void updateLotteryEntryVisibility() {
        if (bottomFrameLayout == null) {
            return;
        }
        // Toggles bottomFrameLayout, the live_purple_gift view, from the panel state's
        // shouldShowEntry outside the finished layout and clean-screen state.
        if (!goodsDialogShowing && !Boolean.TRUE.equals(LiveRoomState.getInstance().getCleanScreenData().getValue())
                && shouldShowGiftEntry()) {
            bottomFrameLayout.setVisibility(View.VISIBLE);
            return;
        }
        bottomFrameLayout.setVisibility(View.GONE);
    }

    private void refreshGiftPanelSession() {
        // Opens the panel with the current state at once, then refreshes the session in the
        // background unless a refresh is in flight; the result is applied only for the latest
        // request in the same room with valid gifts.
        if (getActivity() != null && liveSession != null && shouldShowGiftEntry()) {
            showPurpleVGiftPanel();
            if (isGiftPanelShown) {
                WdzbLog.info("[PurpleVGiftPanel] session refresh reused: request in progress");
                return;
            }
            final LiveSource session = liveSession;
            final int requestSeq = ++pendingCount;
            isGiftPanelShown = true;
            WdzbLog.info("[PurpleVGiftPanel] session refresh requested: liveId=" + session.getLiveId());
            giftQueue.loadState(session, new PurpleGiftService.StateCallback() {
                @Override
                public void onState(GiftSnapshot snapshot) {
                    if (!isRefreshCurrent(session, requestSeq)) {
                        return;
                    }
                    List<PurpleVGift> gifts = filterValidGifts(snapshot == null ? null : snapshot.getGifts());
                    if (gifts.isEmpty()) {
                        WdzbLog.warn("[PurpleVGiftPanel] gift list rejected: no valid gifts, liveId=" + session.getLiveId());
                        ToastManager.appDefaultToast(getContext(), "\u793c\u7269\u6682\u4e0d\u53ef\u7528");
                        return;
                    }
                    GiftSnapshot filtered = new GiftSnapshot(snapshot.isPvValid(), snapshot.isPvActive(),
                            snapshot.getMembership(), gifts, snapshot.getBalance());
                    giftSession = filtered;
                    reportSessionFlags(filtered);
                    giftPanelState = PurpleVGiftPanelState.fromSession(filtered);
                    giftPanelHelper = createGiftSessionState(filtered);
                    predownloadGiftMaterials(filtered);
                    WdzbLog.info("[PurpleVGiftPanel] session refresh succeeded: liveId=" + session.getLiveId()
                            + ", purpleVMember=" + filtered.isMember() + ", giftCount=" + gifts.size());
                    if (giftPanelDialog != null) {
                        giftPanelDialog.setPanelState(giftPanelState);
                    }
                }
            });
        }
    }

    // A refresh result only counts if it belongs to the latest request for the current live room
    private boolean isRefreshCurrent(LiveSource session, int requestSeq) {
        if (requestSeq != pendingCount) {
            WdzbLog.info("[PurpleVGiftPanel] stale gift list callback ignored: liveId=" + session.getLiveId());
            return false;
        }
        // The in-flight flag is cleared for the latest request even if the fragment has since
        // detached.
        isGiftPanelShown = false;
        return isAdded() && !isDetached() && liveSession != null && session.getLiveId().equals(liveSession.getLiveId());
    }

    private List<PurpleVGift> filterValidGifts(List<PurpleVGift> gifts) {
        // Logs each rejection and each gift with bad video size; only accepted gifts are returned.
        PurpleVGiftPanelGiftFilter.FilterResult result = PurpleVGiftPanelGiftFilter.filter(gifts);
        for (PurpleVGiftPanelGiftFilter.RejectedGift rejection : result.getRejected()) {
            if (rejection.getReason() == PurpleVGiftPanelGiftFilter.Reason.UNSUPPORTED_TYPE) {
                WdzbLog.warn("[PurpleVGiftPanel] invalid gift type dropped: giftId=" + rejection.getGiftId()
                        + ", giftType=" + rejection.getGiftType());
                continue;
            }
            WdzbLog.warn("[PurpleVGiftPanel] invalid gift dropped: giftId=" + rejection.getGiftId());
        }
        for (PurpleVGift gift : result.getMissingVideo()) {
            WdzbLog.warn("[PurpleVGiftPanel] gift has invalid video metadata: giftId=" + gift.getGiftId() + ", videoWidth="
                    + gift.getGiftVideoWidth() + ", videoHeight=" + gift.getGiftVideoHeight());
        }
        return result.getAccepted();
    }
    boolean statusFlag;

    private void showPurpleVGiftPanel() {
        if (getActivity() == null || getActivity().getSupportFragmentManager().isStateSaved()
                || giftPanelState == null || !giftPanelState.canOpenPanel()) {
            WdzbLog.info("[PurpleVGiftPanel] dialog open skipped: fragment state unavailable");
            return;
        }
        restorePanelDialogReference();
        // An already-added dialog only receives new state; otherwise a new dialog is created,
        // bound and shown under its tag.
        if (giftPanelDialog != null && giftPanelDialog.isAdded()) {
            giftPanelDialog.setPanelState(giftPanelState);
            return;
        }
        giftPanelDialog = PurpleVGiftPanelDialog.newInstance(giftPanelState);
        bindPanelDialogListeners(giftPanelDialog);
        giftPanelDialog.show(getActivity().getSupportFragmentManager(), "PurpleVGiftPanelDialog");
    }

    private void restorePanelDialogReference() {
        // Re-binds a panel dialog the fragment manager kept, unless a reference already exists.
        if (getActivity() == null || giftPanelDialog != null) {
            return;
        }
        Fragment fragment = getActivity().getSupportFragmentManager()
                .findFragmentByTag("PurpleVGiftPanelDialog");
        if (fragment instanceof PurpleVGiftPanelDialog) {
            giftPanelDialog = (PurpleVGiftPanelDialog) fragment;
            bindPanelDialogListeners(giftPanelDialog);
        }
    }

    private void bindPanelDialogListeners(PurpleVGiftPanelDialog dialog) {
        // Purchases go through sendGift, capsules open their purchase link, dismissal clears the
        // field only for the same dialog, and resuming the dialog refreshes the balance.
        dialog.setGiftSendListener(new PurpleVGiftPanelDialog.OnGiftSendListener() {
            @Override
            public PurpleVGiftPanelState onItemPurchase(PurpleVGiftPanelState.Item item) {
                return sendGift(item);
            }
        });
        dialog.setCapsuleClickListener(new PurpleVGiftPanelDialog.OnCapsuleClickListener() {
            @Override
            public void onCapsuleClicked(PurpleVGiftBalanceSpec.BalanceItem item) {
                openSpecPurchase(item);
            }
        });
        dialog.setDismissListener(new PurpleVGiftPanelDialog.DismissListener() {
            @Override
            public void onDialogDismissed(PurpleVGiftPanelDialog dismissedDialog) {
                if (giftPanelDialog == dismissedDialog) {
                    giftPanelDialog = null;
                }
            }
        });
        dialog.setRefreshListener(new PurpleVGiftPanelDialog.ResumeRefreshListener() {
            @Override
            public void onDialogResumed(PurpleVGiftPanelDialog resumeDialog) {
                refreshBalance(resumeDialog);
            }
        });
    }

    /**
     * 支付成功通过 WDMessager 通知直播间。
     * route=purpleClubPaySuccess
     */
    private void registerWDMessager() {
        try {
            WDMessager.getInstance().register(this);
            WdzbLog.info("[PurpleVPayment] WDMessager registered: route=purpleClubPaySuccess");
        } catch (Throwable e) {
            WdzbLog.error("[PurpleVPayment] WDMessager register failed: " + e.getMessage());
        }
    }

    private void unregisterWDMessager() {
        try {
            WDMessager.getInstance().unregister(this);
            WdzbLog.info("[PurpleVPayment] WDMessager unregistered: route=purpleClubPaySuccess");
        } catch (Throwable e) {
            WdzbLog.error("[PurpleVPayment] WDMessager unregister failed: " + e.getMessage());
        }
    }

    @WDSubscribe(
            route = "purpleClubPaySuccess",
            thread = ThreadMode.MAIN
    )
    public void onPurpleVPaymentMessage(WDMessage message) {
        // The message value may be null; parseShopId then yields an empty id, which
        // handlePaymentSuccess ignores.
        Object pusher = message == null ? null : message.getValue();
        String shopId = parseShopId(pusher);
        WdzbLog.info("[PurpleVPayment] success message received: shopId=" + shopId);
        handlePaymentSuccess(new com.jalnelix.android.wdb.melrelor.purple.ShopIdEvent(shopId));
    }

    /**
     * 兼容 org.json.JSONObject、Map 与 JSON 字符串三种消息格式。
     */
    private String parseShopId(Object pusher) {
        // Map values fall back from shopId to shop_id; a string starting with a brace is parsed as
        // a Map and searched again, so a JSON shop_id of 12 yields "12"; any other string is taken
        // as the id itself.
        if (pusher instanceof org.json.JSONObject) {
            return ((org.json.JSONObject) pusher).optString("shopId");
        } else if (pusher instanceof Map) {
            Object v = ((Map<?, ?>) pusher).get("shopId");
            if (v == null) v = ((Map<?, ?>) pusher).get("shop_id");
            return v != null ? String.valueOf(v) : "";
        } else if (pusher instanceof String) {
            String s = (String) pusher;
            if (s.trim().startsWith("{")) {
                try {
                    return parseShopId(JSON.parseObject(s, Map.class));
                } catch (Exception ignored) {
                    return "";
                }
            }
            return s;
        }
        return "";
    }

    /**
     * 处理支付成功事件：重新拉取紫V状态并刷新。
     */
    private void handlePaymentSuccess(com.jalnelix.android.wdb.melrelor.purple.ShopIdEvent e) {
        // Only a payment for the current room's shop reloads gift state, and the result is applied
        // only if the room is still the same.
        if (liveSession == null || TextUtils.isEmpty(e == null ? "" : e.getShopId())) {
            return;
        }
        if (!liveSession.getShopId().equals(e.getShopId())) {
            return; // 不是当前直播间的店铺，忽略
        }
        final LiveSource source = liveSession;
        giftQueue.loadState(source, new PurpleGiftService.StateCallback() {
            @Override
            public void onState(GiftSnapshot sess) {
                if (liveSession == null || !source.getLiveId().equals(liveSession.getLiveId())) {
                    return;
                }
                applySession(sess);
            }
        });
    }

    private void applySession(GiftSnapshot sess) {
        // Rebuilds everything derived from the snapshot in one place: mode flags for
        // LiveMsgManager, panel state, sender, echo tracker, a new material cache with
        // predownload, entry visibility and an open panel.
        giftSession = sess == null ? GiftSnapshot.empty() : sess;
        reportSessionFlags(giftSession);
        giftPanelState = PurpleVGiftPanelState.fromSession(giftSession);
        giftPanelHelper = createGiftSessionState(giftSession);
        countdownTimer = new EchoTracker(LiveRoomState.getInstance().getUserId2(), 10000L);
        giftMaterialCache = createMaterialCache();
        predownloadGiftMaterials(giftSession);
        updateGiftEntryVisibility();
        updateLotteryEntryVisibility();
        if (giftPanelDialog != null) {
            giftPanelDialog.setPanelState(giftPanelState);
        }
    }

    /**
     * Local checks run before any network call: no sender, too little V electric for type 1 or
     * fallback gifts, or too little V coin for types 3 and 4 re-enable the panel and stop. Coins
     * are compared times 100, so a balance of 5 covers unit prices up to 500.
     */
    private PurpleVGiftPanelState sendGift(PurpleVGiftPanelState.Item item) {
        if (item == null) {
            return null;
        }
        if (giftPanelHelper == null) {
            setPanelEnabled();
            ToastManager.appDefaultToast(getContext(), "礼物暂不可用");
            return null;
        }
        if ((item.getGift().getGiftType() == 1 || item.getGift().isVElectricFallback())
                && item.getGift().getUnitPrice() > (giftPanelState == null || giftPanelState.getBalance() == null ? 0L : giftPanelState.getBalance().getVElectricBalance())) {
            setPanelEnabled();
            ToastManager.appDefaultToast(getContext(), "V电不足");
            return null;
        }
        if ((item.getGift().getGiftType() == 3 || item.getGift().getGiftType() == 4)
                && (giftPanelState == null || giftPanelState.getBalance() == null ? 0L : giftPanelState.getBalance().getVCoinBalance()) * 100L < item.getGift().getUnitPrice()) {
            setPanelEnabled();
            openVCoinRecharge(item.getGift().getUnitPrice(), giftPanelState == null ? null : giftPanelState.getBalance());
            return null;
        }
        final String giftId = item.getGift().getGiftId();
        final PurpleVGiftSender sender = giftPanelHelper;
        final String currentLiveId = liveSession == null ? "" : liveSession.getLiveId();
        // Live id and panel generation are captured so the send callback can be rejected after a
        // room change or view recreation.
        final int generation = panelGeneration;
        // A sender with its own send service finishes synchronously; otherwise prepareSend gates
        // the network send, and any action other than SENDING is handled at once.
        if (sender.hasSendService()) {
            return handleSendResult(item, sender.send(giftId), sender);
        }
        PurpleVGiftSendResult preview = sender.prepareSend(giftId);
        if (preview.getAction() != PurpleVGiftSendResult.Action.SENDING) {
            return handleSendResult(item, preview, sender);
        }
        giftQueue.sendGift(currentLiveId, giftId, new PurpleGiftService.SendCallback() {
            @Override
            public void onSent(final String sentGiftId, final GiftSendResult result) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isSendContextValid(currentLiveId, generation, sender)) {
                            WdzbLog.info("[PurpleVGiftSend] stale callback ignored: liveId=" + currentLiveId + ", giftId=" + sentGiftId);
                            return;
                        }
                        PurpleVGiftSendResult sendResult = sender.completeSend(sentGiftId, result);
                        PurpleVGiftPanelState updated = handleSendResult(item, sendResult, sender);
                        if (updated != null && giftPanelDialog != null) {
                            giftPanelDialog.setPanelState(updated);
                        }
                    }
                });
            }
        });
        // Returns null while the send is in flight; the callback pushes the updated state to the
        // dialog.
        return null;
    }

    private boolean isSendContextValid(String liveId, int generation, PurpleVGiftSender sender) {
        return PurpleVGiftMatcher.isSameGift(
                isAdded(),
                getView() != null,
                liveId,
                liveSession == null ? null : liveSession.getLiveId(),
                generation,
                panelGeneration
        );
    }

    private PurpleVGiftPanelState handleSendResult(PurpleVGiftPanelState.Item item,
                                                   PurpleVGiftSendResult result,
                                                   PurpleVGiftSender sender) {
        // Every outcome except SENDING and SENT re-enables the panel.
        if (result.getAction() != PurpleVGiftSendResult.Action.SENDING
                && result.getAction() != PurpleVGiftSendResult.Action.SENT) {
            setPanelEnabled();
        }
        switch (result.getAction()) {
            case LOGIN_REQUIRED:
                WdLogin.getInstance().jumpToLoginPage(getActivity());
                return null;
            case OPEN_MEMBERSHIP:
                openMembershipPage();
                return null;
            case DISABLED:
            case ALREADY_SENDING:
            case FAILED:
                ToastManager.appDefaultToast(getContext(), result.getMessage());
                return null;
            case SENT:
                // SENT updates the remaining count, rebuilds sender and state, echoes the gift by
                // type (text for type 1, a 207 effect for types 3 and 4, a 205 effect otherwise)
                // and closes the panel.
                giftSession = sender.withGiftRemainCount(giftSession, item.getGift().getGiftId());
                giftPanelHelper = createGiftSessionState(giftSession);
                giftPanelState = PurpleVGiftPanelState.fromSession(giftSession);
                if (result.isShowToast()) {
                    ToastManager.appDefaultToast(getContext(), TextUtils.isEmpty(result.getMessage()) ? "送礼成功" : result.getMessage());
                }
                if (item.getGift().getGiftType() == 1) {
                    sendGiftTextEcho(item);
                } else if (item.getGift().getGiftType() == 3 || item.getGift().getGiftType() == 4) {
                    sendLargeGift(item);
                } else {
                    sendLightGift(item);
                }
                dismissPanelDialog();
                return giftPanelState;
            default:
                return null;
        }
    }

    private void setPanelEnabled() {
        if (giftPanelDialog != null) {
            giftPanelDialog.setSending(false);
        }
    }

    private void dismissPanelDialog() {
        if (giftPanelDialog == null) {
            return;
        }
        giftPanelDialog.dismissAllowingStateLoss();
        giftPanelDialog = null;
    }

    private void sendGiftTextEcho(PurpleVGiftPanelState.Item item) {
        if (item == null) {
            return;
        }
        PurpleVGift gift = item.getGift();
        // Builds a type-1 text message that carries the gift fields and is marked not for old
        // apps.
        String text = com.jalnelix.android.wdb.melrelor.purple.GiftCommentMapper.formatGiftText(gift.getGiftName(), 1);
        WDTextMsg textMsg = new WDTextMsg(text);
        WDMsg msg = LiveMsgManager.getInstance().buildMsg(1, JSON.toJSONString(textMsg));
        msg.setText(text);
        msg.setGiftId(gift.getGiftId());
        msg.setGiftName(gift.getGiftName());
        msg.setGiftImage(gift.getGiftImage());
        msg.setGiftCount(1);
        msg.setToOldApp(false);
        LiveMsgManager.getInstance().sendMsg(msg);
    }

    private void sendLightGift(PurpleVGiftPanelState.Item item) {
        sendGiftEcho(item, 205);
    }

    private void sendLargeGift(PurpleVGiftPanelState.Item item) {
        sendGiftEcho(item, 207);
    }

    private void sendGiftEcho(PurpleVGiftPanelState.Item item, int msgType) {
        if (item == null) {
            return;
        }
        PurpleVGift gift = item.getGift();
        // The effect plays locally with priority before the message goes out, then the text
        // fallback is sent; 207 echoes also carry the tier and, when found, the parent gift id.
        PurpleVGiftMessage echo = createEchoInfo(gift);
        echo.setMsgType(msgType);
        if (msgType == 207) {
            echo.setGiftTier(gift.getTier());
            String parentGiftId = findParentGiftId(gift.getGiftId());
            if (!TextUtils.isEmpty(parentGiftId)) {
                echo.setParentGiftId(parentGiftId);
            }
        }
        WDMsg msg = LiveMsgManager.getInstance().buildMsg(msgType, null);
        echo.setSendUserId(msg.getFromUserId());
        echo.setUserName(msg.getFromUserName());
        echo.setAvatar(msg.getFromHeadUrl());
        applyEchoToMessage(msg, echo);
        WdzbLog.info("[PurpleVGiftEcho] local send success, play before socket echo: msgId="
                + msg.getMsgId() + ", giftId=" + echo.getGiftId() + ", msgType=" + msgType
                + ", parentGiftId=" + echo.getParentGiftId() + ", giftTier=" + echo.getGiftTier()
                + ", sendUserId=" + echo.getSendUserId() + ", playLightEffect=true, playLargeEffect=true");
        playGiftEffect(echo, msg.getMsgId(), true, null);
        LiveMsgManager.getInstance().sendMsg(msg);
        sendOldAppFallback(gift, msgType);
    }

    private String findParentGiftId(String giftId) {
        // Returns the id of the top-level gift that lists the given id among its sub gifts, or an
        // empty string.
        if (TextUtils.isEmpty(giftId) || giftSession == null) {
            return "";
        }
        for (PurpleVGift parent : giftSession.getGifts()) {
            if (parent == null) continue;
            for (PurpleVGift child : parent.getSubGifts()) {
                if (child != null && giftId.equals(child.getGiftId())) {
                    return parent.getGiftId();
                }
            }
        }
        return "";
    }

    private void sendOldAppFallback(PurpleVGift gift, int msgType) {
        if (gift == null) {
            return;
        }
        WDTextMsg textMsg = new WDTextMsg("[送出了特效，可升级版本后查看]");
        WDMsg msg = LiveMsgManager.getInstance().buildMsg(1, JSON.toJSONString(textMsg));
        msg.setText("[送出了特效，可升级版本后查看]");
        // Type 205 is flagged toOldApp; other types carry their type as compatMsgType instead.
        if (msgType == 205) {
            msg.setToOldApp(true);
        } else {
            msg.setCompatMsgType(msgType);
        }
        WdzbLog.info("[PurpleVGiftCompat] old app fallback sent: giftId=" + gift.getGiftId()
                + ", toOldApp=" + msg.isToOldApp() + ", compatMsgType=" + msgType
                + ", text=[送出了特效，可升级版本后查看]");
        LiveMsgManager.getInstance().sendMsg(msg);
    }

    private PurpleVGiftMessage createEchoInfo(PurpleVGift gift) {
        PurpleVGiftMessage echo = new PurpleVGiftMessage();
        echo.setLiveId(liveSession == null ? "" : liveSession.getLiveId());
        echo.setGiftId(gift.getGiftId());
        echo.setGiftName(gift.getGiftName());
        echo.setGiftImage(gift.getGiftImage());
        echo.setGiftCount(1);
        echo.setPurpleVMember(giftSession != null && giftSession.isMember());
        echo.setPurpleVIconUrl("");
        return echo;
    }

    private void applyEchoToMessage(WDMsg msg, PurpleVGiftMessage echo) {
        if (msg == null || echo == null) {
            return;
        }
        // Copies the echo onto the outgoing message and stores it as JSON content, the same shape
        // parseGiftMessage reads back from remote messages.
        msg.setMsgType(echo.getMsgType());
        msg.setLiveId(echo.getLiveId());
        msg.setSendUserId(echo.getSendUserId());
        msg.setUserName(echo.getUserName());
        msg.setAvatar(echo.getAvatar());
        msg.setGiftId(echo.getGiftId());
        msg.setGiftName(echo.getGiftName());
        msg.setGiftImage(echo.getGiftImage());
        msg.setGiftCount(echo.getGiftCount());
        msg.setParentGiftId(echo.getParentGiftId());
        msg.setGiftTier(echo.getGiftTier());
        msg.setPurpleVMember(echo.isPurpleVMember());
        msg.setPurpleVIconUrl(echo.getPurpleVIconUrl());
        msg.setContent(JSON.toJSONString(echo));
    }

    private void openMembershipPage() {
        dismissPanelDialog();
        String url = giftSession == null ? "" : giftSession.getMembership().getOpenUrl();
        if (getContext() == null || TextUtils.isEmpty(url)) {
            ToastManager.appDefaultToast(getContext(), "开通紫V会员后可送");
            return;
        }
        LiveNavigator.openWebPost(getContext(), url, (String) null, (HashMap) null);
    }

    private void openElectricRecharge(PurpleVGiftBalance balance) {
        String url = balance == null ? "" : balance.getVElectricUrl();
        if (getContext() == null || TextUtils.isEmpty(url)) {
            return;
        }
        LiveNavigator.openWebPost(getContext(), url, (String) null, (HashMap) null);
    }

    private void openVCoinRecharge(long targetAmount, PurpleVGiftBalance balance) {
        // Inserts targetAmount before any fragment: x?a=1#top with 500 becomes
        // x?a=1&targetAmount=500#top. The panel refreshes its balance when the user returns.
        if (getContext() == null || targetAmount <= 0) {
            return;
        }
        String url = balance == null ? "" : balance.getVCoinQuickRechargeUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String target;
        int hash = url.indexOf('#');
        if (hash >= 0) {
            String base = url.substring(0, hash);
            String frag = url.substring(hash);
            String joiner = base.contains("?") ? "&" : "?";
            target = base + joiner + "targetAmount=" + targetAmount + frag;
        } else {
            String joiner = url.contains("?") ? "&" : "?";
            target = url + joiner + "targetAmount=" + targetAmount;
        }
        if (giftPanelDialog != null) {
            giftPanelDialog.requestRefreshOnReturn();
        }
        LiveNavigator.openTransparentWeb(getContext(), target);
    }

    private void openSpecPurchase(PurpleVGiftBalanceSpec.BalanceItem item) {
        if (item == null || getContext() == null || TextUtils.isEmpty(item.getLinkUrl())) {
            return;
        }
        if (giftPanelDialog != null) {
            giftPanelDialog.requestRefreshOnReturn();
        }
        LiveNavigator.openWebPost(getContext(), item.getLinkUrl(), (String) null, (HashMap) null);
    }

    private void refreshBalance(final PurpleVGiftPanelDialog dialog) {
        // A balance is applied only to the same dialog, view generation and room that asked for
        // it; the rest of the snapshot is kept.
        if (dialog == null || giftQueue == null || liveSession == null) {
            return;
        }
        final LiveSource source = liveSession;
        final int generation = panelGeneration;
        giftQueue.loadBalance(source, new PurpleGiftService.BalanceCallback() {
            @Override
            public void onBalance(PurpleVGiftBalance balance) {
                if (!isAdded() || isDetached() || !dialog.isAdded() || giftPanelDialog != dialog
                        || generation != panelGeneration
                        || liveSession == null || !source.getLiveId().equals(liveSession.getLiveId())
                        || giftSession == null) {
                    return;
                }
                GiftSnapshot updated = new GiftSnapshot(
                        giftSession.isPvValid(),
                        giftSession.isPvActive(),
                        giftSession.getMembership(),
                        giftSession.getGifts(),
                        balance
                );
                giftSession = updated;
                giftPanelState = PurpleVGiftPanelState.fromSession(updated);
                giftPanelHelper = createGiftSessionState(updated);
                dialog.setPanelState(giftPanelState);
                WdzbLog.info("[PurpleVGift] Balance refreshed: vCoin=" + balance.getVCoinBalance()
                        + ", vElectric=" + balance.getVElectricBalance());
            }

            @Override
            public void onError(String message) {
                WdzbLog.error("[PurpleVGift] Balance refresh failed: " + message);
            }
        });
    }

    private void reportSessionFlags(GiftSnapshot sess) {
        LiveMsgManager.getInstance().setPurpleMode(sess != null && sess.isPvValid(), sess != null && sess.isMember());
    }

    private void openCouponPage() {
        LiveTracker.trackStatusClick(LiveRoomState.getInstance(), "to_coupon");
        LiveDialogController.getInstance().showDialog2(getActivity().getSupportFragmentManager());
    }

    private static int defaultDelayMs = 4000;
    private MarqueTextView marqueeText;
    boolean pageActive;

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Share and coupon first check live status through
        // handleLiveAction, close ends an explanation if one plays and otherwise acts as back, and
        // the clean-screen button sets loading data false.
        int id = v.getId();
        if (id == R.id.shop_layout) {
            LiveNavigator.openShopFromAvatar();
        } else if (id == R.id.shop_follow) {
            LiveIndexBean indexData = (LiveIndexBean) LiveRoomState.getInstance().getIndexData().getValue();
            if (indexData != null && indexData.getShopInfo() != null) {
                LiveTracker.trackFollowClick(LiveRoomState.getInstance());
                LiveMsgManager.getInstance().sendMsg(LiveMsgManager.getInstance().buildTextMsg("", 7));
            }
            handleFollowResult();
        } else if (id == R.id.live_more_btn){
            updateSubtitleToggle();
        } else if (id == R.id.img_close) {
            if (goodsExplaining) {
                goodsExplaining = false;
                if (giftEffectView != null) {
                    giftEffectView.setPageState(resolveEffectPageState());
                }
                LiveTracker.trackBackToLiveClick(1);
                LiveRoomState.getInstance().getCloseData().setValue(goodsExplaining);
                if (subtitleController != null) {
                    subtitleController.updateViewingState(SubtitleViewingState.CLEARED);
                }
            } else {
                getActivity().onBackPressed();
            }
        } else if (id == R.id.tv_comment) {
            showCommentInput();
        } else if (id == R.id.img_share || id == R.id.img_share_money) {
            handleLiveAction(1, "直播结束，该功能无法使用");
            if (TextUtils.isEmpty(LiveRoomState.getInstance().getSharePosterUrl())) {
                loadRichTextPoster();
            }
            LiveTracker.trackShareClick(LiveRoomState.getInstance(), "share");
            LiveTracker.trackShareStatusClick(LiveRoomState.getInstance(), "share_click");
        } else if (id == R.id.img_share_vod) {
            showShareDialog();
            if (TextUtils.isEmpty(LiveRoomState.getInstance().getSharePosterUrl())) {
                loadRichTextPoster();
            }
            LiveTracker.trackShareClick(LiveRoomState.getInstance(), "share");
            LiveTracker.trackShareStatusClick(LiveRoomState.getInstance(), "share_click");
        } else if (id == R.id.goods_layout || id == R.id.goods_layout_vod) {
            if (goodsDialogShowing) {
                LiveDialogController.getInstance().dismissAll();
            } else {
                LiveTracker.trackItemIconClick(LiveRoomState.getInstance());
                LiveDialogController.getInstance().showLiveDialog(getActivity().getSupportFragmentManager(), new GoodsAdapter.GoodsSelectListener() {
                    @Override
                    public void onGoodsSelected(LiveGoodsBean goodsBean) {
                        if (!goodsExplaining) {
                            ToastManager.appDefaultToast(getContext(), "正在播放商品讲解");
                        }
                        showGoodExplain(goodsBean);
                    }
                });
            }
        } else if (id == R.id.live_coupon) {
            handleLiveAction(2, "直播已结束，下次早点来抢券哦！");
        } else if (id == R.id.live_purple_gift) {
            refreshGiftPanelSession();
        } else if (id == R.id.clean_screen_btn) {
            //清屏
            WDUT.trackClickEvent("signOut");
            LiveRoomState.getInstance().getLoadingData().setValue(false);
            if (!LiveRoomState.getInstance().isSubscribed()) cleanScreenButton.setText("取消清屏");
        }
    }


    private void showCommentInput() {
        // Opens the composer with the cached draft; sending clears the cache, requires login,
        // trims the text and adds the reply target when present.
        CommentDialogManager.getInstance().showComposer(getActivity(), new CommentListener() {
            @Override
            public void onCommentSent(CommentInputState state) {
                liveCache = CommentInputState.empty();
                String text = state.getInputText();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                if (!ensureLoggedIn(text.trim())) {
                    return;
                }
                WDMsg msg = LiveMsgManager.getInstance().buildTextMsg(text.trim(), 1);
                if (state.hasReplyTarget()) {
                    msg.setToUserId(state.getReplyUserId());
                    msg.setToUserName(state.getReplyUserName());
                    msg.setSendMessageType(2);
                    msg.setToGroupId(state.getReplyGroupId());
                }
                LiveMsgManager.getInstance().sendMsg(msg);
                Map<String, Object> map = new HashMap<>();
                if (LiveRoomState.getInstance().getIndexData().getValue() != null) {
                    map.put("platform", ((LiveIndexBean) LiveRoomState.getInstance().getIndexData().getValue()).getLiveInfo().getPlatform());
                }
                WDUT.trackEvent(new UTEventInfo.Builder().setEventId(9999).setArgs(map).setArg1("pullFlowMsg").build());
                bottomHintText.setText("");
            }

            @Override
            public void onDraftChanged(CommentInputState state) {
                // A draft change stores the draft, shows it in the hint, and hides the keyboard
                // 100 ms later.
                liveCache = state;
                String cacheText = state.toDisplayText();
                bottomHintText.setText(cacheText);
                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public synchronized void run () {
                        View view = getActivity().getCurrentFocus();
                        if (view == null) {
                            view = getActivity().getWindow().peekDecorView();
                        }
                        if (view != null) {
                            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                }, 100);
            }
        }, liveCache, "和主播聊点什么吧");
    }

    private void loadRichTextPoster() {
        chatPresenter.loadPosterText(new ApiCallback<PosterTextBean>() {
            @Override
            public void onSuccess(final PosterTextBean data, int code, ThorStatus status) {
                if (data == null) {
                    return;
                }
                String liveNewStatus = data.getLiveNewStatus();

                // Poster parameters are requested only for statuses 100, 150 and 300 with
                // non-empty rich text.
                if (("100".equals(liveNewStatus) || "150".equals(liveNewStatus) || "300".equals(liveNewStatus)) && !TextUtils.isEmpty(data.getRichTextHtml())) {
                    chatPresenter.loadPosterParam(data.getRichTextHtml(), data.getWidth(), new ApiCallback<PosterParamBean>() {
                        @Override
                        public void onSuccess(PosterParamBean param, int code, ThorStatus status) {
                        }

                        @Override
                        public void onError(int code, ThorException exception) {
                        }
                    });
                }
            }

            @Override
            public void onError(int code, ThorException exception) {

            }
        });
    }

    private void handleLiveAction(final int actionType, final String offlineTip) {
        // Action 1 shares, 2 opens the coupon page and 3 refreshes the gift panel; statuses 200,
        // 100 and 150, or no data, run the action, other statuses toast offlineTip. On error the
        // stored index decides: living runs the action, otherwise the tip.
        chatPresenter.loadLiveStatus(new ApiCallback<LiveStatusBean>() {
            @Override
            public void onSuccess(LiveStatusBean data, int code, ThorStatus status) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (data == null) {
                    if (actionType == 1) {
                        showShareDialog();
                    } else if (actionType == 2) {
                        openCouponPage();
                    } else if (actionType == 3) {
                        refreshGiftPanelSession();
                    }
                    return;
                }
                if ("200".equals(data.getLiveNewStatus())
                        || "100".equals(data.getLiveNewStatus())
                        || "150".equals(data.getLiveNewStatus())) {
                    if (actionType == 1) {
                        showShareDialog();
                    } else if (actionType == 2) {
                        openCouponPage();
                    } else if (actionType == 3) {
                        refreshGiftPanelSession();
                    }
                } else {
                    ToastManager.appDefaultToast(getActivity(), offlineTip);
                }
            }

            @Override
            public void onError(int code, ThorException exception) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (chatPresenter == null ||
                        LiveRoomState.getInstance().getIndexData().getValue() == null ||
                        !((LiveIndexBean) LiveRoomState.getInstance().getIndexData().getValue()).getLiveInfo().isLiving()) {
                    ToastManager.appDefaultToast(getActivity(), offlineTip);
                } else {
                    if (actionType == 1) {
                        showShareDialog();
                    } else if (actionType == 2) {
                        openCouponPage();
                    } else if (actionType == 3) {
                        refreshGiftPanelSession();
                    }
                }
            }
        });
    }

    private void showShareDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(LiveRoomState.getInstance().getSharePosterUrl())) {
            loadRichTextPoster();
        }
        LiveDialogController.getInstance().showActivityDialog(getActivity().getSupportFragmentManager(), getActivity());
    }

    private boolean ensureLoggedIn(String shareText) {
        // Returns true without checking when the activity is gone; otherwise a failed login check
        // stores the text as share text and blocks sending.
        if (getActivity() == null || getActivity().isFinishing()) {
            return true;
        }
        if (LoginHelper.checkLogin(getActivity(), null)) {
            return true;
        }
        LiveRoomState.getInstance().setShareText(shareText);
        return false;
    }

    private void checkWatchPermission() {
        // Permission granted continues to the identity check; refusal opens the jump URL or
        // toasts, then finishes the activity 200 ms later; a network failure shows its description
        // in the loading layout.
        loadingLayout.showNormal();
        LiveIdRequest idRequest = new LiveIdRequest();
        idRequest.setId(chatPresenter.getLiveId());
        idRequest.setLiveId(chatPresenter.getLiveId());
        LiveApiFactory.getLiveApi().canWatchLive(idRequest, new ThorCallback<LiveWatchCheckBean>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, LiveWatchCheckBean data) {
                handleWatchCheck(thorStatus, data);
            }

            private void handleWatchCheck(ThorStatus status, LiveWatchCheckBean data) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                String jumpUrl = "";
                if (data != null) {
                    if (data.isCanWatch()) {
                        checkIdentity();
                        return;
                    }
                    if (!TextUtils.isEmpty(data.getJumpUrl())) {
                        jumpUrl = data.getJumpUrl();
                    }
                }
                loadingLayout.showNormal();
                if (TextUtils.isEmpty(jumpUrl)) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "没有观看权限");
                } else {
                    WDBRoute.webviewPost(getActivity(), jumpUrl, null, null);
                }
                WdUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().finish();
                    }
                }, 200);
            }

            @Override
            public void onFailure(ThorException exception) {
                loadingLayout.showError(exception.getDescription());
            }
        });
    }

    private void checkIdentity() {
        // The index loads whether the identity check succeeds or fails.
        chatPresenter.checkIdentity(new ApiCallback<CheckIdentityResponse>() {
            @Override
            public void onSuccess(CheckIdentityResponse data, int code, ThorStatus status) {
                loadLiveIndex();
            }

            @Override
            public void onError(int code, ThorException exception) {
                loadLiveIndex();
            }
        });
    }

    private void loadLiveIndex() {
        chatPresenter.loadLiveIndex(new ApiCallback<LiveIndexBean>() {
            @Override
            public void onSuccess(LiveIndexBean data, int code, ThorStatus status) {
                loadingLayout.showNormal();
                if (data == null || data.getLiveInfo() == null) {
                    return;
                }
                // Screen status 1 rebinds the ad views to their left-side variants before the
                // index is stored.
                if (data.getLiveInfo().getScreenStatus() == 1) {
                    adGif1 = rootView.findViewById(R.id.ad_left_gif1);
                    adGif2 = rootView.findViewById(R.id.ad_left_gif2);
                }
                LiveRoomState.getInstance().setIndexData(data);
                IntentModel pageParam = LiveRoomState.getInstance().getIntentModel();
                if (pageParam == null) {
                    return;
                }
                // An ad click is reported only when the intent's id matches this live and it is
                // not yet marked reported.
                String adaid = pageParam.getWdId();
                if (TextUtils.isEmpty(adaid)) {
                    return;
                }
                if (liveId != null && !liveId.equals(adaid)) {
                    return;
                }
                if (!LiveRoomState.getInstance().getIntentModel().isReport()) {
                    chatPresenter.reportAdClick();
                }
            }

            @Override
            public void onError(int code, ThorException exception) {
                loadingLayout.showError(exception.getDescription());
            }
        });
    }

    private void resetHistoryComments() {
        // Bumps the generation and drops the callback so pending history results are ignored, and
        // clears comments in the view model when it exists.
        enterTimeMillis++;
        commentHistory = null;
        if (chatPresenter != null) {
            chatPresenter.clearComments();
        }
    }

    private void setupCommentList() {
        // Creates a new adapter and a history callback tied to this generation, room and adapter;
        // the first current result, success or error, enters the message room once through
        // markFinished.
        resetHistoryComments();
        final long generation = enterTimeMillis;
        final String roomId = liveId;
        final CommentAdapter adapter = commentAdapter = new CommentAdapter();
        commentHistory = new ApiCallback<LiveHisCommentListDO>() {

            private boolean finished;

            private void markFinished() {
                if (!finished) {
                    finished = true;
                    syncLiveInfo();
                }
            }

            // True only while no reset, room change or new adapter has happened since this callback was created.
            private boolean isStillCurrent() {
                return generation == enterTimeMillis
                        && TextUtils.equals(roomId, liveId)
                        && TextUtils.equals(roomId, LiveRoomState.getInstance().getWfr())
                        && adapter == commentAdapter;
            }

            @Override
            public void onSuccess(LiveHisCommentListDO data, int code, ThorStatus status) {
                if (!isStillCurrent()) {
                    return;
                }
                markFinished();
                if (data == null || data.getData() == null || data.getData().isEmpty() || commentAdapter == null) {
                    return;
                }
                adapter.addComments(data.getData());
            }

            @Override
            public void onError(int code, ThorException exception) {
                if (!isStillCurrent()) {
                    return;
                }
                markFinished();
            }
        };
        adapter.setDataChangedCallback(() -> updateCommentCount());
        adapter.setOnRecyclerViewItemClickListener((view, position) -> onCommentItemClick(view, position));
        // Long-press on a normal comment (item type 0) lets an admin reply: the reply target goes
        // into the draft and the composer opens.
        commentAdapter.setOnRecyclerViewItemLongClickListener(new BaseQuickAdapter.OnRecyclerViewItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View itemView, int position) {
                if (getActivity() == null || commentAdapter == null) {
                    return false;
                }
                final CommentBean commentBean = commentAdapter.findCommentByView(itemView);
                if (commentBean == null) {
                    return false;
                }
                if (commentBean.getItemType() != 0) return false;
                AdminChecker.instance.checkAdmin(isAdmin -> handleManageAction(commentBean, isAdmin));
                return true;
            }

            private void handleManageAction(CommentBean data, boolean isAdmin) {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || activity.isDestroyed() || !isAdmin) {
                    return;
                }
                liveCache = liveCache.withReplyTarget(data);
                showCommentInput();
            }
        });
        CommentLayoutManager layoutManager = new CommentLayoutManager(getActivity());
        commentList.setLayoutManager(layoutManager);
        commentList.setDefaultDecoration(new GridItemDecoration(1) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Moves each row's bottom offset to its top, so the spacing sits above the rows.
                outRect.top = outRect.top + outRect.bottom;
                outRect.bottom = 0;
            }
        });
        commentList.setAdapter(commentAdapter);
        commentList.closePullUp();
    }

    private void updateCommentCount() {
        if (statusText == null) {
            return;
        }
        int count = commentAdapter.getTrackedCount();
        statusText.setText(CommentUtils.formatUnreadCount(count));
        statusText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    private void onCommentItemClick(View itemView, int position) {
        if (getActivity() == null || commentAdapter == null) {
            return;
        }
        final CommentBean commentBean = commentAdapter.findCommentByView(itemView);
        if (commentBean == null) {
            return;
        }
        if (commentBean.getItemType() != 0) return;
        openCommentDialog(commentBean);
    }

    private void openCommentDialog(CommentBean data) {
        AdminChecker.instance.checkAdmin(isAdmin -> showCommentManageDialog(data, isAdmin));
    }

    /**
     * Only admins get the manage dialog, only with a live activity, and only one dialog at a time.
     */
    private void showCommentManageDialog(CommentBean data, boolean isAdmin) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (!isAdmin) {
            return;
        }
        if (commentDialog != null && commentDialog.isShowing()) {
            return;
        }
        commentDialog = new CommentManageDialog(activity, data);
        commentDialog.show();
    }

    private void loadAdCoupon() {
        // Skips when already shown or when the stored id or key is empty; a stored id for another
        // live clears the coupon fields. Otherwise the ad coupon is shown when its status is 0, or
        // 1 with fetches left.
        if ((boolean) LiveRoomState.getInstance().getShownData().getValue()) {
            return;
        }
        String id = LiveRoomState.getInstance().getCouponText();
        String adsk = LiveRoomState.getInstance().getCouponTitle();
        String wdId = LiveRoomState.getInstance().getWfr();
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(adsk)) {
            return;
        }
        if (!id.equals("" + wdId)) {
            LiveRoomState.getInstance().setCouponText("");
            LiveRoomState.getInstance().setCouponTitle("");
            LiveRoomState.getInstance().setSelectedCoupon((LiveCouponBean) null);
            return;
        }
        AdCouponRequest couponRequest = new AdCouponRequest();
        couponRequest.setId(id);
        couponRequest.setAdsk(adsk);
        LiveApiFactory.getLiveApi().getCouponToPop(couponRequest, new ThorCallback<LiveAdCouponBean>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, LiveAdCouponBean data) {
                handleAdCoupon(thorStatus, data);
            }

            private void handleAdCoupon(ThorStatus status, LiveAdCouponBean data) {
                if (data == null) {
                    return;
                }
                if (data == null || data.couponInfo == null) {
                    return;
                }
                if (data.couponInfo.getStatus() == 0 ||
                        (data.couponInfo.getStatus() == 1 &&
                                data.couponInfo.getAlreadyFetchedCount() < data.couponInfo.getMaxFetchCount())) {
                    handleCoupon(data.couponInfo);
                }
            }

            @Override
            public void onFailure(ThorException exception) {

            }
        });
    }

    private void loadPinnedMessage() {
        // The group id falls back to empty on any lookup failure; the msg field is URL-decoded,
        // parsed as WDMsg, and pinned with its expiry when that exceeds 1000 ms.
        String groupId = "";
        try {
            groupId = ((LiveIndexBean) LiveRoomState.getInstance().getIndexData().getValue()).getLiveInfo().getGroupid();
        } catch (Exception e) {
        }
        chatPresenter.loadTopMsg(groupId, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, int code, ThorStatus status) {

                if (data != null) {
                    String msgText = data.getString("msg");
                    if (msgText != null) {
                        String msgstr = Uri.decode(msgText);
                        WDMsg msg = JSON.parseObject(msgstr, WDMsg.class);
                        long expireTime = data.getLong("expireTime");
                        if (msg != null && expireTime > 1000) {
                            msg.setExpireTime(expireTime);
                            showTopMessage(msg);
                        }
                    }
                }

            }

            @Override
            public void onError(int code, ThorException exception) {

            }
        });
    }

    @Override
    public String spm() {
        return "live_stream";
    }

    private synchronized void handleCoupon(LiveCouponBean data){
      if(data==null){
            return;
        }
        // The dialog shows only while the stored coupon id still matches this live; the stored
        // fields are cleared first, so one stored coupon opens one dialog.
        String couponId = LiveRoomState.getInstance().getCouponText();
        String couponTitle = LiveRoomState.getInstance().getCouponTitle();
        String wfr = LiveRoomState.getInstance().getWfr();

        if (!TextUtils.isEmpty(couponId) && !TextUtils.isEmpty(couponTitle)&&couponId.equals(""+wfr)){

            LiveRoomState.getInstance().setCouponText("");
            LiveRoomState.getInstance().setCouponTitle("");
            LiveRoomState.getInstance().setSelectedCoupon((LiveCouponBean)null);
            LiveRoomState.getInstance().setSelectedCoupon(data);
            LiveDialogController.getInstance().showCouponDialog(LiveFragment.this.getActivity().getSupportFragmentManager(),data);
            return;
        }
    }

    private void playLive(LiveIndexBean data) {
        try {
            // Live playback starts only when resumed, attached, with a live activity and no
            // explanation playing; failures are printed.
            if (!isResumed) {
                return;
            }
            if (isDetached()) {
                return;
            }
            if (getActivity().isFinishing() || getActivity().isDestroyed()) {
                return;
            }
            if (goodsExplaining) {
                return;
            }

            LivePlayerManager.getInstance().showPlayer(getActivity(), true, playerView);
            LivePlayerManager.getInstance().startLive(true, data.getLiveInfo(), data.getReplay());
        }catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void applyStatusBarMargin() {
        if (getActivity() == null) {
            return;
        }
        // Pushes the title down by the status bar height: 72 px adds 72 px to its top margin. Each
        // inflate creates a new title view, so the margin is added once per view.
        int statusBarHeight = getStatusBarHeight();
        if (statusBarHeight <= 0) {
            return;
        }
        View title = rootView.findViewById(R.id.title_layout);
        if (title != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
            layoutParams.topMargin += statusBarHeight;
            title.setLayoutParams(layoutParams);
        }
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Reads the platform's status_bar_height dimension; 0 when the resource is absent.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private boolean isSubtitleEnabled() {
        return false;
    }

    // Levels outside 0..4 fall back to 0
    private int clampLevel(int level) {
        if (level >= 0 && level <= 4) {
            return level;
        }
        return 0;
    }
}
