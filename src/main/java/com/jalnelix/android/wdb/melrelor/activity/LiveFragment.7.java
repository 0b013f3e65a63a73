package com.jalnelix.android.wdb.melrelor.activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.lifecycle.Observer;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.base.UTFragment;
import com.jalnelix.android.wdb.melrelor.bean.model.WDAwardInfoMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.WDRedPacketNewMsg;
import com.jalnelix.android.wdb.melrelor.bean.result.DrawConditions;
import com.jalnelix.android.wdb.melrelor.bean.result.DrawListItem;
import com.jalnelix.android.wdb.melrelor.bean.result.DrawListResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.DrawStatusResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsListBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveHisCommentListDO;
import com.jalnelix.android.wdb.melrelor.bean.result.RedPacketResponse;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryActivitySelection;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryDialogState;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryEntryState;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryController;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryEventHandler;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryStatusChecker;
import com.jalnelix.android.wdb.melrelor.widget.GoodsOnScreenLayout;
import com.jalnelix.android.wdb.melrelor.widget.TxVDPlayerView;
import com.jalnelix.android.wdb.melrelor.widget.dialog.LotteryParticipationDialog;
import com.jalnelix.login.processor.PostProcessor;
import java.util.List;

import melrelor.admin.LiveTracker;
import melrelor.admin.LiveRoomState;
import melrelor.admin.WdzbLog;
import melrelor.admin.TimeUtils;
import melrelor.dedup.LiveRoomViewModel;
import melrelor.api4.ApiCallback;

/**
 * 直播间页面的容器
 */
public class LiveFragment extends UTFragment implements View.OnClickListener {

    /**
     * 4 * 1000 = 4000 ms.
     */
    private static int hideDelayMs = 4 * 1000;
    private static final String upgradeHintText = "[送出了特效，可升级版本后查看]";
    private View rootView;
    public String liveId;                         // 直播ID
    private LiveRoomViewModel chatPresenter;
    private ApiCallback<LiveHisCommentListDO> historyCommentCallback;
    private View.OnSystemUiVisibilityChangeListener systemUiVisibilityListener;
    private Handler uiHandler;
    private long lastActivityTime;
    private Runnable cardTask;
    private Runnable lotteryRefreshTask;
    private Runnable idleTask;
    /*View 相关 START*/

    // 1. 播放器
    private TxVDPlayerView playerView;

    private FrameLayout contentFrame;
    private TextView redPacketStatus;
    private TextView rankText2;
    private RelativeLayout redPacketLayout;

    // 其他
    private TextView drawInText;
    private TextView shopNameText;
    private View bottomBarView;
    private View contactView;
    private GoodsOnScreenLayout goodsOnScreenLayout;
    /*View 相关 END*/

    /*当前状态变量 START*/
    boolean isLoaded;
    private boolean isPaused;                      // 抽奖入口当前是否已显示
    private boolean goodsDialogShowing;
    private LotteryParticipationDialog lotteryParticipationDialog;
    private PostProcessor loginPostProcessor;
    private boolean isFollowChecked;
    private boolean goodsExplaining;
    private boolean detailRequestActive;
    private String refreshActivityId;
    private int lotteryGeneration;
    private boolean isResumed;
    private LotteryController lotteryManager;
    /*当前状态变量 END*/

    /**
     * 记录最近一次操作时间，需要时延迟执行空闲任务
     */
    private void markUserActivity(boolean scheduleIdle) {
        // The activity timestamp is updated even when no idle task is scheduled.
        lastActivityTime = System.currentTimeMillis();
        if (!scheduleIdle) {
            return;
        }
        // No idle task is scheduled when the idle flag is already set. Otherwise it runs 15000 ms
        // after this call.
        if (LiveRoomState.getInstance().getIdleData().getValue()) {
            return;
        }
        uiHandler.postDelayed(idleTask, 15000L);
    }

    private void loadGoodsList() {
        // While the goods dialog is showing, the on-screen goods overlay is hidden and no request
        // is sent.
        if (goodsDialogShowing) {
            if (goodsOnScreenLayout != null) {
                goodsOnScreenLayout.hide();
            }
            return;
        }
        chatPresenter.loadGoodsList(true, true, new ApiCallback<LiveGoodsListBean>() {
            @Override
            public void onSuccess(LiveGoodsListBean result, int requestCode, ThorStatus thorStatus) {
                // The goods dialog may have opened while the request was in flight, so the check
                // is repeated here.
                if (goodsDialogShowing) {
                    if (goodsOnScreenLayout != null) {
                        goodsOnScreenLayout.hide();
                    }
                    return;
                }
                // A null result or an error hides the overlay entirely.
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
                // Only the first screen item becomes the selected goods, and only when the list is
                // non-empty.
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

    private void subscribeRedPacket() {
        // 接收红包更新
        LiveRoomState.getInstance().getBadgeData().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object obj) {
                handleBadgeChanged((Integer) obj);
            }

            public synchronized void handleBadgeChanged(Integer badgeCount) {
                // A null badge value is ignored. A missing red packet hides the layout and resets
                // the notified flag.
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
                // Any pending countdown is cancelled before re-rendering. updateRedPacketView
                // posts a new one only if the start is still ahead.
                uiHandler.removeCallbacks(cardTask);
                if (result == null) {
                    LiveRoomState.getInstance().setNotified(false);
                    redPacketLayout.setVisibility(View.GONE);
                    return;
                }
                // Status 999 marks a packet this user has already picked. updateRedPacketView
                // shows it as claimed.
                if (result.getPicked() == 1) {
                    result.setStatus(999);
                }

                WDRedPacketNewMsg wdRedPacketNewMsg = new WDRedPacketNewMsg(result.getHongbaoId(),
                        result.getStatus(),
                        result.getStartTime(),
                        result.getEndTime(),
                        getRoomId());
                LiveRoomState.getInstance().setRedPacket(wdRedPacketNewMsg);

                updateRedPacketView(wdRedPacketNewMsg);
                // Status 2 means the packet is all taken. The view has already set its text, but
                // the layout is hidden and the countdown stopped.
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

    private void updateRedPacketView(WDRedPacketNewMsg newData) {
        long now = System.currentTimeMillis();
        // The active window is inclusive at both ends. Before the start, the countdown text is
        // shown and cardTask is re-posted every 1000 ms. After the end, the status becomes 998 and
        // the layout hides.
        if (now >= newData.getStartTime() && now <= newData.getEndTime()) {
            LiveRoomState.getInstance().setNotified(true);
            uiHandler.removeCallbacks(cardTask);
            rankText2.setText("领红包");
            redPacketStatus.setText(newData.getStatus() == 999 ? "已领取" : "正在疯抢");
            // The layout stays hidden while loading data is true, but the notified flag is still
            // set.
            redPacketLayout.setVisibility(LiveRoomState.getInstance().getLoadingData().getValue() ? View.GONE : View.VISIBLE);
            LiveTracker.pageExpose("getRedBag");
        } else if (now < newData.getStartTime()) {
            rankText2.setText("领红包");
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
        // Status 2 overrides the text set by any branch above, even inside the active window.
        if (newData.getStatus() == 2) {
            uiHandler.removeCallbacks(cardTask);
            rankText2.setText("领红包");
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
        // Each status request takes a fresh id. A response whose id is no longer current is
        // dropped, so an older reply cannot overwrite a newer one.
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
                LiveRoomState.getInstance().setAwardInfo(
                        new WDAwardInfoMsg(
                                response.getLatestOpenTimeStamp(),
                                response.getAwardStatus(),
                                getRoomId(),
                                ""));
                refreshEntryState(response.getAwardStatus(), response.getLatestOpenTimeStamp());
            }

            @Override
            public void onError(int i, ThorException e) {
                if (lotteryManager == null || !lotteryManager.isCurrentRequest(requestId)) {
                    return;
                }
                // Falls back to the generic retry text when the exception has no description.
                String toast = TextUtils.isEmpty(e.getDescription()) ? "抽奖状态加载失败，请重试" : e.getDescription();
                showLotteryToast(toast);
            }
        });
    }

    private void showLotteryToast(String message) {
        if (lotteryManager == null) {
            return;
        }
        // The entry state is re-applied even when the message is empty. Only the toast depends on
        // the message and the context.
        applyEntryState(lotteryManager.refreshEntry());
        if (getContext() != null && !TextUtils.isEmpty(message)) {
            ToastManager.appDefaultToast(getContext(), message);
        }
    }

    private LotteryEntryState refreshEntryState(int status, long diffTs) {
        if (lotteryManager == null) {
            return LotteryEntryState.hidden();
        }
        // Visibility is captured before the update so that warnEntryUnavailable toasts only on a
        // visible-to-hidden transition.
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
        // Unlike the other refresh paths, this one treats only the dialog as "previously visible",
        // not the entry.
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
        LotteryEntryState state = lotteryManager.updateStatus(status, diffTs);
        applyEntryState(state);
        warnEntryUnavailable(wasVisible, state);
        return state;
    }

    private void warnEntryUnavailable(boolean wasVisible, LotteryEntryState state) {
        // The status text is toasted only when something was visible before and the new state is
        // hidden. An empty status text is logged but not shown.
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
        final boolean isPortrait = livePullActivity == null || !livePullActivity.isLiveLandScape();
        final boolean isLoading = Boolean.TRUE.equals(LiveRoomState.getInstance().getLoadingData().getValue());
        final boolean customerCountsMissing = LiveRoomState.getInstance().isActiveStatus();
        // Follow counts only when it has been checked, no goods are being explained and the
        // active-status flag is off.
        final boolean followed = isFollowChecked && !goodsExplaining && !customerCountsMissing;
        final LotteryEventHandler event = new LotteryEventHandler(
                basicInfoCheckCompleted,
                isPortrait,
                followed,
                customerCountsMissing,
                goodsExplaining,
                isLoading);
        // An unsupported viewing context invalidates an in-flight open the same way a hidden entry
        // does, before the controller recomputes the entry.
        if (!event.isSupportedContext()) {
            cancelPassphraseFlow();
            logDetailInvalidated("unsupportedViewingContext");
            lotteryGeneration++;
            detailRequestActive = false;
        }
        applyEntryState(lotteryManager.onSessionChanged(event));
    }

    private boolean isFragmentActive() {
        // The fragment counts as active only when it is resumed, visible, not hidden and its
        // user-visible hint is set.
        return isResumed && isVisible() && !isHidden() && getUserVisibleHint();
    }

    private void applyEntryState(LotteryEntryState state) {
        // Cancel any pending tick first so at most one lotteryRefreshTask is queued. It is
        // re-posted below only when the new state asks for it.
        uiHandler.removeCallbacks(lotteryRefreshTask);
        // Shared state follows the logical visibility, while the frame below also hides during
        // screen clearing. The two can differ while loading data is true.
        LiveRoomState.getInstance().setShared(state.isVisible());
        if (contentFrame == null || drawInText == null) {
            return;
        }
        // Boolean.TRUE.equals treats a null LiveData value as false.
        final boolean shouldClearScreen = Boolean.TRUE.equals(LiveRoomState.getInstance().getLoadingData().getValue());
        final boolean shouldShow = state.isVisible() && !shouldClearScreen;
        // isPaused holds whether the entry was rendered last time. Both values are derived before
        // it is overwritten, so exposure is tracked only on a hidden-to-shown transition, not on
        // every countdown tick.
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
        contentFrame.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        // When the entry is hidden, the open flow is invalidated: the passphrase flow is
        // cancelled, the generation is bumped so pending detail responses are dropped, the loading
        // flag is cleared and any open dialog is dismissed.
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
        if (state.shouldScheduleNextTick()) {
            uiHandler.postDelayed(lotteryRefreshTask, 1000);
        }
        if (state.shouldRefreshStatus()) {
            refreshAwardStatus();
        }
    }

    private void openLottery() {
        if (detailRequestActive || lotteryManager == null || !lotteryManager.isEntryVisible()) {
            WdzbLog.info("[Lottery] open ignored: loading=" + detailRequestActive
                    + ", coordinator=" + (lotteryManager != null)
                    + ", canOpen=" + (lotteryManager != null && lotteryManager.isEntryVisible()));
            return;
        }
        // While this flag is set, further taps are ignored until a callback or an invalidation
        // clears it, so at most one detail flow runs at a time.
        detailRequestActive = true;
        // The pre-increment gives this open its own generation. A later open, a hidden entry or an
        // unsupported context bumps the counter again, and the callbacks below then drop their
        // results.
        final int generation = ++lotteryGeneration;
        String currentActivityId = lotteryManager.getCurrentActivityId();
        // A realtime activity id skips the list request and goes straight to the detail.
        if (!TextUtils.isEmpty(currentActivityId)) {
            WdzbLog.info("[Lottery] open from realtime activity: activityId="
                    + currentActivityId + ", generation=" + generation);
            fetchLotteryDetail(currentActivityId, generation);
            return;
        }
        // 没有当前活动ID时，从活动列表中选取
        WdzbLog.info("[Lottery] open from activity list fallback: generation=" + generation);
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
                // Several running activities are only logged. The selection's single activity id
                // is the one fetched.
                if (selection.getRunningActivityCount() > 1) {
                    WdzbLog.info("[Lottery] multiple running activities: count="
                            + selection.getRunningActivityCount()
                            + ", selected=" + selection.getActivityId());
                }
                // No selectable activity ends the flow and refreshes the entry with status 0 and
                // timestamp 0.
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
        // Diagnostic only: it logs if no reply has arrived after 5000 ms. Both callbacks remove it
        // first, so it fires only for slow requests.
        uiHandler.postDelayed(pendingLog, 5000);
        chatPresenter.loadDrawDetail(activityId, new ApiCallback<DrawListItem>() {
            @Override
            public void onSuccess(DrawListItem response, int i, ThorStatus thorStatus) {
                uiHandler.removeCallbacks(pendingLog);
                // The stale check comes before any state change, so a late reply from a superseded
                // open never touches the dialog or the entry.
                if (!isCurrentGeneration(generation)) {
                    WdzbLog.info("[Lottery] stale detail ignored: activityId=" + activityId
                            + ", generation=" + generation
                            + ", currentGeneration=" + lotteryGeneration);
                    return;
                }
                resetIfCurrentGeneration(generation);
                if (response == null) {
                    WdzbLog.info("[Lottery] detail empty: activityId=" + activityId
                            + ", generation=" + generation);
                    // The participation state is re-synced only when a pending action for this
                    // activity was actually cancelled.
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
                // The dialog is shown only when the state is visible and belongs to the requested
                // activity. A mismatched or hidden state falls through to the rejection path.
                if (state.isVisible() && activityId.equals(state.getActivityId())) {
                    if (lotteryManager.consumeNewlyEligible()) {
                        LiveTracker.trackRoomEvent(LiveRoomState.getInstance(), "joinLottery");
                    }
                    // refreshActivityId marks a refresh-only request. The controller state is
                    // updated, but no dialog is reopened. The marker is cleared once it has been
                    // checked.
                    final boolean refreshOnly = activityId.equals(refreshActivityId);
                    refreshActivityId = null;
                    if (refreshOnly) {
                        WdzbLog.info("[Lottery] detail refreshed without reopening dialog: activityId=" + activityId
                                + ", eligible=" + state.isEligible());
                        return;
                    }
                    // An open dialog is updated in place rather than stacking a second one.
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
                // Ended activities pass Integer.MIN_VALUE instead of their raw status. Any other
                // status is passed through unchanged, together with the award time.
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
     * Builds a log string. Null or empty input gives "[]", and null elements appear as "null". For
     * example, one condition with type 1, status 0, satisfied 1, real amount 3 and required amount
     * 5 gives "[{type=1,status=0,satisfied=1,progress=3/5}]".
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
        // A result belongs to the open flow only if its generation still matches and the fragment
        // is added with a root view. Any bump of lotteryGeneration elsewhere makes every earlier
        // callback a no-op.
        return generation == lotteryGeneration && lotteryManager != null && isAdded() && rootView != null;
    }

}
