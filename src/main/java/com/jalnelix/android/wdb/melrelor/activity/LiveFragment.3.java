package com.jalnelix.android.wdb.melrelor.activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.common.base.UTFragment;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.model.WDActivityMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDAwardInfoMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDAwardMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDCommentWithdrawMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDNoticeMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDNumMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDRedPacketEndMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDRedPacketNewMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.CommentInputState;
import com.jalnelix.android.wdb.melrelor.bean.model.PurpleVLiveMessage;
import com.jalnelix.android.wdb.melrelor.bean.result.CommentBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveCouponBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveHisCommentListDO;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveIndexBean;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryResultState;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryController;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftPanelState;
import com.jalnelix.android.wdb.melrelor.purple.GiftSnapshot;
import com.jalnelix.android.wdb.melrelor.purple.PurpleGiftService;
import com.jalnelix.android.wdb.melrelor.purple.EchoTracker;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVRateGate;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftSender;
import com.jalnelix.android.wdb.melrelor.subtitle.SubtitleViewingState;
import com.jalnelix.android.wdb.melrelor.subtitle.SubtitleCoordinator;
import com.jalnelix.android.wdb.melrelor.widget.GoodsOnScreenLayout;
import com.jalnelix.android.wdb.melrelor.widget.LiveBuyingMsgLayout;
import com.jalnelix.android.wdb.melrelor.widget.MarqueTextView;
import com.jalnelix.android.wdb.melrelor.widget.TweetView;
import com.jalnelix.android.wdb.melrelor.widget.effect.LiveGiftEffectView;
import java.util.ArrayList;

import melrelor.admin.LiveTracker;
import melrelor.admin.LiveRoomState;
import melrelor.admin.LiveDialogController;
import melrelor.admin.WdzbLog;
import melrelor.admin.MessageListener;
import melrelor.admin.LivePlayerManager;
import melrelor.dedup.LiveRoomViewModel;
import melrelor.api4.ApiCallback;
import melrelor.adapter2.CommentAdapter;

/**
 * 直播间详情页
 */
public class LiveFragment extends UTFragment implements View.OnClickListener {
    private static final String UPGRADE_HINT = "[送出了特效，可升级版本后查看]";
    /**
     * Static, so the value is shared by every instance of this fragment.
     */
    private static int hideDelayMs = 4000;
    private ApiCallback<LiveHisCommentListDO> commentHistory;
    private LiveRoomViewModel chatPresenter;
    private Runnable hideNoticeTask;
    private LinearLayout bottomContainer;
    private LiveBuyingMsgLayout buyingMsgLayout;
    private LiveGiftEffectView giftEffectView;
    private SubtitleCoordinator subtitleController;
    private TextView statusText;
    private View noticeView;
    private MarqueTextView noticeText;
    private View rootView;
    private LinearLayout rankLayout;
    private TextView rankText;
    private LotteryController lotteryManager;
    private RelativeLayout redPacketLayout;
    private GoodsOnScreenLayout goodsOnScreenLayout;
    private LinearLayout boostEntranceLayout;
    private PurpleVGiftSender giftPanelHelper;
    private boolean goodsDialogShowing;
    private LinearLayout operationLayout;
    private WDLoadingLayout loadingLayout;
    private TextView tipText;
    private TextView viewCountText;
    private View headerView;
    private View maskView;
    private TweetView tweetView;
    private ViewGroup rootContainer;
    private CommentAdapter commentAdapter;
    boolean dialogShowing;
    private CommentInputState liveCache;
    private boolean isResumed;
    private int selectedIndex;
    private int messageCount;
    private boolean pendingRefresh;
    private long lastActivityTime;
    private Handler uiHandler;
    private GiftSnapshot giftSession;
    private PurpleVGiftPanelState giftPanelState;
    private EchoTracker countdownTimer;
    private final PurpleVRateGate cooldownTimer;
    private PurpleGiftService giftQueue;
    private boolean autoScroll;
    private boolean scrollLocked;
    private boolean goodsExplaining;
    private long enterTime;
    private long leaveTime;
    private MessageListener messageListener;
    private Runnable bannerTask;
    private Runnable cardTask;
    private Runnable lotteryRefreshTask;
    private Runnable viewRefreshTask;
    private Runnable focusGuideTask;
    public String liveId;

    public LiveFragment(String initialLiveId) {
        try {
            dialogShowing = false;
            liveCache = CommentInputState.empty();
            isResumed = false;
            selectedIndex = 0;
            messageCount = 0;
            pendingRefresh = false;
            lastActivityTime = 0L;
            // Handler() binds to the looper of the constructing thread, so the fragment must be
            // built on a thread that has one, normally the main thread.
            uiHandler = new Handler();
            giftSession = GiftSnapshot.empty();
            giftPanelState = PurpleVGiftPanelState.fromSession(GiftSnapshot.empty());
            // Both gift timers use a 10000 ms window.
            countdownTimer = new EchoTracker("", 10000L);
            cooldownTimer = new PurpleVRateGate(10000L);
            giftQueue = new PurpleGiftService();
            autoScroll = true;
            scrollLocked = false;
            goodsExplaining = false;
            enterTime = 0L;
            leaveTime = 0L;
            messageListener = new MessageListener() {

                @Override
                public void onMsg(WDMsg msg) {
                    // Every handler returns early while the room is in active status, so no bus
                    // message touches the UI in that state.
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

                    // Gift messages are filtered out before conversion; a null conversion result
                    // adds nothing.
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
                    // A null goods object passes this check and still reaches setGoods and the
                    // dialog. An empty room id or an empty liveId also matches, and otherwise any
                    // room id containing liveId as a substring matches.
                    if (goods == null || (TextUtils.isEmpty(goods.getRoomId()) || TextUtils.isEmpty(liveId)
                            || goods.getRoomId().contains(liveId))) {
                        if (!isVisible()) {
                            return;
                        }
                        if (goodsExplaining) {
                            return;
                        }
                        // Assumes the host is WDBLivePullActivity; the cast throws for any other
                        // host activity.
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
                    // Same matching rule as onGoods: a null coupon, an empty id or a substring
                    // match all let the dialog through.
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
                    // With no chatPresenter, or no loading LiveData, every notice is dropped;
                    // while loading is true, pending share and follow notices are cleared and the
                    // bottom bar is hidden.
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

                    // Only counts 5, 7 and 8 produce a bubble; any other value is ignored after
                    // the checks above.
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
                    // The text is always forwarded to the player first. "3" also reloads the live
                    // index even when there is no subtitle controller.
                    LivePlayerManager.getInstance().sendText(t);
                    if (subtitleController != null) {
                        if ("2".equals(t)) {
                            subtitleController.onViewingStateChanged(SubtitleViewingState.CLEARED);
                            renderSubtitle();
                        } else if ("1".equals(t)) {
                            // "1" only updates the viewing state without a re-render, unlike "2"
                            // and "3".
                            subtitleController.updateViewingState(SubtitleViewingState.CLEARED);
                        } else if ("3".equals(t)) {
                            subtitleController.onViewingStateChanged(SubtitleViewingState.TERMINATED);
                            renderSubtitle();
                        }
                    }
                    if ("3".equals(t)) {
                        loadLiveIndex();
                    }
                }

                @Override
                public void onNotice(WDNoticeMsg notice) {
                    if (LiveRoomState.getInstance().isActiveStatus()) {
                        return;
                    }
                    // Status 1 with empty text leaves the current notice untouched; statuses other
                    // than 0 and 1 are ignored.
                    if (notice.getStatus() == 1) {
                        if (!TextUtils.isEmpty(notice.getText())) {
                            noticeText.setText(notice.getText());
                            if (LiveRoomState.getInstance().getLoadingData().getValue() || goodsExplaining) {
                                noticeView.setVisibility(View.GONE);
                                // The spacer view is optional in the layout, so it is looked up
                                // and null-checked each time.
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
                    // While the goods dialog is open, the whole on-screen goods layout is hidden
                    // instead of applying the add or remove.
                    if (goodsDialogShowing) {
                        if (goodsOnScreenLayout != null) {
                            goodsOnScreenLayout.hide();
                        }
                        return;
                    }

                    // Operate 0 removes the item by id and 1 selects it; other values do nothing.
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
                    // Status 0 hides the boost entrance and unmutes; 1 mutes and shows the
                    // entrance only outside explaining mode and while not loading. Other values
                    // are ignored.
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
                    // The focus guide appears at most once per 60000 ms. Because lastActivityTime
                    // starts at 0, the first onEnd can show it. The index data and shop info must
                    // be non-null here, since this path does not check them.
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

                    // Removes and re-posts hideNoticeTask, so it runs 30000 ms after the latest
                    // num message. A steady stream of messages keeps pushing it back.
                    loadingLayout.removeCallbacks(hideNoticeTask);
                    loadingLayout.postDelayed(hideNoticeTask, 30 * 1000);
                    // Counts only move forward. With a stored pv of 120, a message with 118 is
                    // ignored, and one with 120 rewrites the same text.
                    if (LiveRoomState.getInstance() != null && LiveRoomState.getInstance().getLikeData().getValue() != null
                            && LiveRoomState.getInstance().getLikeData().getValue().pv <= num.getPv()) {
                        LiveRoomState.getInstance().getLikeData().getValue().pv = num.getPv();
                        viewCountText.setText(num.getPvStr() + "观看");
                    }
                    // Like count has the same forward-only rule, but it is applied only while
                    // chatPresenter is set.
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
                        // The rank name is written even when the layout stays hidden, so it is
                        // ready when the layout is shown again. Fullscreen is true whenever a rank
                        // name exists.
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
                    // The award match uses equals on the live id, while goods and coupons below
                    // match with contains.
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
                                // Showing a dialog after state is saved or after the manager is
                                // destroyed throws on commit, so the award result is dropped in
                                // those states.
                                if (!fragmentManager.isStateSaved()
                                        && !fragmentManager.isDestroyed()) {
                                    // With no lotteryManager the state is hidden(), so nothing is
                                    // shown.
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
                        // Runs for every entry message, including a null one, before any state
                        // changes, so older responses tied to the previous request id can be told
                        // apart.
                        lotteryManager.bumpRequestId();
                    }
                    if (msg == null) {
                        refreshEntryState(0, 0L);
                        return;
                    }

                    // Read before the status branches run, so it reflects the dialog as it was
                    // before this message; a status of 2 then forces the flag to false.
                    boolean dialogVisible = lotteryManager != null && lotteryManager.buildDialogState().isVisible();
                    if (msg.getStatus() == 1) {
                        handleActivityChanged(msg.getId());
                    } else if (msg.getStatus() == 2 && lotteryManager != null) {
                        // A dialog is dismissed only when the live id matches (an empty id on
                        // either side counts as a match) and dismissActivity reports that it
                        // removed something.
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
                    // removeCallbacksAndMessages(null) drops every pending runnable and message on
                    // uiHandler, not just the card and banner tasks, so anything else posted there
                    // is cancelled when a new red packet arrives.
                    uiHandler.removeCallbacks(cardTask);
                    uiHandler.removeCallbacks(bannerTask);
                    uiHandler.removeCallbacksAndMessages(null);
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
                        // A status of 999 is kept as is; any other status on the current packet
                        // becomes 2, which is the value bannerTask waits for.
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
                    // bannerTask runs 60000 ms later and clears the packet only if the badge is
                    // still 2; a newer packet in between removes this callback first.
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
                public void onMsgModel(PurpleVLiveMessage purpleVLiveMessage) {
                    if (purpleVLiveMessage == null) {
                        return;
                    }
                    if (LiveRoomState.getInstance().isActiveStatus()) {
                        return;
                    }
                    // Boolean.TRUE.equals treats a null loading value as not loading, unlike the
                    // other handlers, which unbox it directly.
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
            bannerTask = new Runnable() {
                @Override
                public synchronized void run() {
                    // A null badge is treated as not ended; only a value of 2 hides the red-packet
                    // view and clears the stored packet.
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
                    // With no stored packet the view is hidden and the notified flag reset;
                    // otherwise the view is redrawn from the stored packet.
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
                        // The timestamp is set even when shop info is missing, so onEnd stays
                        // quiet for the next 60000 ms either way.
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

    /**
     * Only wraps the constructor; the fragment gets no arguments Bundle, and liveId lives only in
     * the field.
     */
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
        // new value. operationLayout must already exist, so this must not be called before the
        // views are created.
        this.goodsExplaining = goodsExplaining;
        LiveGiftEffectView view = giftEffectView;
        if (view != null) {
            view.setPageState(currentGiftPageState());
        }
        if (operationLayout.getVisibility() == View.VISIBLE) {
            LiveTracker.onModuleShown(2);
        } else {
            LiveTracker.onModuleHidden(2);
        }
        // Publishes the flag so that observers of the explaining LiveData follow the same state as
        // this fragment.
        LiveRoomState.getInstance().getExplainingData().setValue(this.goodsExplaining);
        updateLotteryEntryVisibility(shouldShowLotteryEntry());
    }

    public void updateLiveId(String newLiveId) {
        // resetForNewLive runs while liveId still holds the old id; TextUtils.equals treats two
        // nulls as equal, so null to null does not reset.
        if (!TextUtils.equals(liveId, newLiveId)) {
            resetForNewLive();
        }
        liveId = newLiveId;
    }
}
