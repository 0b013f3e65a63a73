package com.jalnelix.android.wdb.melrelor.activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.base.UTFragment;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.melrelor.bean.model.WDMsg;
import com.jalnelix.android.wdb.melrelor.bean.model.CommentInputState;
import com.jalnelix.android.wdb.melrelor.bean.result.AdNoticeItem;
import com.jalnelix.android.wdb.melrelor.bean.result.AdNoticeResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.BeFansBean;
import com.jalnelix.android.wdb.melrelor.bean.result.DrawJionResponse;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryActionRequest;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryDialogState;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryPassphraseInputState;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryResultState;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryController;
import com.jalnelix.android.wdb.melrelor.widget.TxVDPlayerView;
import com.jalnelix.android.wdb.melrelor.widget.dialog.LotteryParticipationDialog;
import com.jalnelix.android.wdb.melrelor.widget.dialog.LotteryResultDialog;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;

import melrelor.admin.LiveTracker;
import melrelor.admin.LiveRoomState;
import melrelor.admin.LiveDialogController;
import melrelor.admin.LiveMsgManager;
import melrelor.admin.WdzbLog;
import melrelor.admin.LiveNavigator;
import melrelor.dedup.LiveRoomViewModel;
import melrelor.api4.ApiCallback;
import melrelor.comment.CommentDialogManager;
import melrelor.comment.CommentListener;

public class LiveFragment extends UTFragment implements View.OnClickListener {

    private static int delayMillis = 4000;

    public String liveId;

    boolean enabled;
    private boolean initialized;
    private int currentIndex;

    private TxVDPlayerView playerView;
    private TextView goodsNumVod;
    private LinearLayout bottomContainer;
    private View rootView;
    private View contentView;

    private View bottomBarView;

    private ImageView closeIcon;

    private WdImageView iconImage;

    private View followGuideView;

    private View followedBadgeView;

    private LiveRoomViewModel chatPresenter;

    private WdImageView adGif1, adGif2;

    private TextView countText, titleText, shopNameText;

    private Runnable hideNoticeTask, deferredTask;

    private static final String GIFT_EFFECT_HINT = "送出了特效，可升级版本后查看";

    // 抽奖状态
    private String lotteryTitle;
    /**
     * True while the passphrase composer is open for a lottery. It blocks a second composer from
     * opening and makes cancelPassphraseFlow a no-op when nothing is open.
     */
    private boolean isLotteryShowing;
    private String pendingAction;
    private String refreshActivityId;
    private LotteryParticipationDialog lotteryParticipationDialog;
    private LotteryResultDialog lotteryResultDialog;
    private LotteryController lotteryManager;
    /**
     * Counter that marks every lottery detail request and pending action. It is bumped on
     * dismissal, on activity change, on invalidation and on refresh, so a callback carrying an
     * older value is treated as stale.
     */
    private int lotteryGeneration;
    private boolean detailRequestActive;

    // 系统UI变化监听
    private View.OnSystemUiVisibilityChangeListener systemUiListener;

    /**
     * Logs only while a detail request is in flight, so repeated invalidations after the request
     * finished stay silent.
     */
    private void logDetailInvalidated(String reason) {
        if (!detailRequestActive) {
            return;
        }
        WdzbLog.info("[Lottery] detail request invalidated: reason=" + reason
                + ", generation=" + lotteryGeneration
                + ", added=" + isAdded()
                + ", rootAttached=" + (rootView != null)
                + ", entryActivityId=" + (lotteryManager == null ? "null" : lotteryManager.getActivityId()));
    }

    /**
     * Only the callback whose generation is still current may clear the in-flight flag. A late
     * response from an older request must not mark a newer request as finished.
     */
    private void resetIfCurrentGeneration(int expectedGeneration) {
        if (expectedGeneration != lotteryGeneration) {
            return;
        }
        detailRequestActive = false;
    }

    /**
     * Skips showing once state is saved, because a fragment transaction committed after
     * onSaveInstanceState throws.
     */
    private void showParticipationDialog(LotteryDialogState state) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null || fragmentManager.isStateSaved()) {
            return;
        }
        // The listener is detached before the old dialog is dismissed. Otherwise its onDismissed
        // would bump the generation and reset the manager state that the new dialog is about to
        // show.
        if (lotteryParticipationDialog != null) {
            lotteryParticipationDialog.setListener(null);
            lotteryParticipationDialog.dismissAllowingStateLoss();
        }
        lotteryParticipationDialog = LotteryParticipationDialog.newInstance(state);
        bindParticipationDialog(lotteryParticipationDialog);
        lotteryParticipationDialog.show(fragmentManager, "lottery_participation");
    }

    /**
     * After recreation, the FragmentManager brings the dialog back under its tag but this field
     * starts out null. This reattaches the field and the listener.
     */
    private void restoreParticipationDialog() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        Fragment currentFragment = fragmentManager.findFragmentByTag("lottery_participation");
        if (!(currentFragment instanceof LotteryParticipationDialog)) {
            return;
        }
        lotteryParticipationDialog = (LotteryParticipationDialog) currentFragment;
        if (lotteryManager != null) {
            LotteryDialogState currentState = lotteryManager.buildDialogState();
            // If the manager has no visible state, for example after the process was recreated, it
            // is seeded from the state the restored dialog saved, so both agree again.
            if (!currentState.isVisible()) {
                lotteryManager.updateDialogState(lotteryParticipationDialog.getState());
            }
        }
        bindParticipationDialog(lotteryParticipationDialog);
    }

    private void bindParticipationDialog(final LotteryParticipationDialog dialog) {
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

            // Closing the participation dialog ends the whole lottery interaction. It closes any
            // passphrase composer and invalidates in-flight requests by bumping the generation.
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

    /**
     * Invalidates at most once, even when both the passphrase flow and the open dialog belong to
     * fromActivityId. A null id matches nothing and changes nothing.
     */
    private void dismissDialogsForActivity(String fromActivityId) {
        boolean shouldInvalidate = false;
        // lotteryTitle holds the activity id of the open passphrase flow, set in
        // startPassphraseFlow.
        if (fromActivityId != null && fromActivityId.equals(lotteryTitle)) {
            cancelPassphraseFlow();
            shouldInvalidate = true;
        }
        if (lotteryParticipationDialog != null) {
            LotteryDialogState dialogState = lotteryParticipationDialog.getState();
            if (dialogState != null && fromActivityId != null && fromActivityId.equals(dialogState.getActivityId())) {
                // The listener is detached first, so this dismissal does not also run the
                // onDismissed reset.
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
        String previousActivityId = lotteryManager.getActivityId();
        // When the manager has no activity id yet, the open dialog's activity id is used as the
        // previous one.
        if (TextUtils.isEmpty(previousActivityId) && lotteryParticipationDialog != null && lotteryParticipationDialog.getState() != null) {
            previousActivityId = lotteryParticipationDialog.getState().getActivityId();
        }
        // Only a real switch from one known id to a different id tears down dialogs. A first id,
        // or the same id again, leaves everything as it is.
        if (TextUtils.isEmpty(previousActivityId) || previousActivityId.equals(newActivityId)) {
            return;
        }
        dismissDialogsForActivity(previousActivityId);
        lotteryGeneration++;
        detailRequestActive = false;
    }

    private void showResultDialog(LotteryResultState resultState) {
        FragmentManager fragmentManager = getFragmentManager();
        // This also checks isDestroyed, unlike the participation dialog, because showing on a
        // destroyed manager throws as well.
        if (fragmentManager == null || fragmentManager.isStateSaved() || fragmentManager.isDestroyed()) {
            return;
        }
        if (lotteryResultDialog != null) {
            lotteryResultDialog.setListener(null);
            lotteryResultDialog.dismissAllowingStateLoss();
        }
        lotteryResultDialog = LotteryResultDialog.newInstance(resultState);
        bindResultDialog(lotteryResultDialog);
        // Exposure is tracked only for a winning result, just before showing.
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
                // consumeClaimLink is called on every click, winning or not. With no manager the
                // link is empty, so the click only dismisses.
                String link = lotteryManager == null
                        ? ""
                        : lotteryManager.consumeClaimLink(resultState.getActivityId());
                // Navigation needs both a winning result and a non-empty link. Any other case just
                // closes the dialog.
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
        if (request == null || request.getType() == LotteryActionRequest.Type.NONE) {
            return;
        }
        // The login jump is skipped while the activity is finishing. The request is still treated
        // as handled.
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
        // The participation dialog is closed before the composer or share panel opens, so the two
        // are never on screen together.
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
        // The field is cleared here without detaching the listener, unlike the dismissals above.
        lotteryParticipationDialog.close();
        lotteryParticipationDialog = null;
    }

    private void openShareFlow(final LotteryActionRequest actionRequest) {
        // Without a live activity the share counts as failed. That cancels the pending action, so
        // the participation state does not stay stuck waiting.
        if (getActivity() == null || getActivity().isFinishing()) {
            showShareFailure(actionRequest.getActivityId(), "分享暂不可用，请重试");
            return;
        }
        LiveDialogController.getInstance().showActivityDialogWithCallback(
                getActivity().getSupportFragmentManager(),
                getActivity(),
                new LiveDialogController.ShareOptionListener() {
                    @Override
                    public boolean isShareEnabled() {
                        // Sharing stays enabled only while the manager still holds this exact
                        // pending OPEN_SHARE for the same activity and generation. Any
                        // invalidation in between disables it.
                        return lotteryManager != null
                                && lotteryManager.isPendingAction(
                                actionRequest.getActivityId(),
                                actionRequest.getGeneration(),
                                LotteryActionRequest.Type.OPEN_SHARE);
                    }

                    @Override
                    public void onOptionSelected(int type) {
                        // Only option types 1 and 2 record the activity id in pendingAction.
                        if (type == 1 || type == 2) {
                            pendingAction = actionRequest.getActivityId();
                        }
                    }

                    @Override
                    public void onShareStarted(int shareLevel) {
                        if (lotteryManager == null) {
                            return;
                        }
                        int level = clampLevel(shareLevel);
                        // confirmAction is checked against the original generation. If the lottery
                        // was invalidated meanwhile, wasHandled is false and the share start is
                        // ignored.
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
        // The failure is shown only when this call actually cancelled a pending action. Stale or
        // repeated failures show no toast.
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
        // Re-entry is blocked while a composer is already open. Nothing opens without passphrase
        // content to prefill.
        if (isLotteryShowing || getActivity() == null || inputState == null || TextUtils.isEmpty(inputState.getContent())) {
            return;
        }
        isLotteryShowing = true;
        // The activity id is stored in lotteryTitle, so dismissDialogsForActivity can later find
        // and close this flow.
        lotteryTitle = actionRequest.getActivityId();
        CommentDialogManager.getInstance().showComposerWithText(getActivity(), new CommentListener() {
            @Override
            public void onCommentSent(CommentInputState inputState) {
                if (lotteryManager == null) {
                    return;
                }
                LotteryActionRequest nextRequest = lotteryManager.submitPassphrase(actionRequest.getActivityId(), inputState.getInputText());
                syncParticipationState();
                // Any result other than SEND_PASSPHRASE means the text did not match. Sending is
                // disabled and the user is told to send the given comment.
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
                // Any draft change ends the flow and cancels the pending action. The state is
                // synced only if something was actually cancelled.
                isLotteryShowing = false;
                lotteryTitle = null;
                if (lotteryManager != null && lotteryManager.cancelPendingAction(actionRequest.getActivityId())) {
                    syncParticipationState();
                }
            }
        }, inputState.getContent());
    }

    private void sendPassphrase(final LotteryActionRequest actionRequest) {
        WDMsg msg = LiveMsgManager.getInstance().buildTextMsg(actionRequest.getActionValue(), 1);
        LiveMsgManager.getInstance().sendMsgWithCallback(msg, new LiveMsgManager.SendCallback() {
            @Override
            public void onSuccess() {
                if (lotteryManager == null) {
                    return;
                }
                // The send result is checked against the generation of the request. A late result
                // for an invalidated lottery is dropped here.
                LotteryActionRequest nextRequest = lotteryManager.handleActionResult(actionRequest.getActivityId(), actionRequest.getGeneration(), true);
                if (!nextRequest.wasHandled()) {
                    return;
                }
                // The composer is closed only after a handled success. On failure it stays open
                // with sending disabled.
                cancelPassphraseFlow();
                syncParticipationState();
                if (getContext() != null) {
                    ToastManager.appDefaultToast(getContext(), "参与成功，请留在直播间等待开奖");
                }
                if (nextRequest.getType() == LotteryActionRequest.Type.REFRESH) {
                    // Recorded before the refresh request is dispatched.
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
        if (!isLotteryShowing) {
            return;
        }
        isLotteryShowing = false;
        lotteryTitle = null;
        CommentDialogManager.getInstance().dismiss();
    }

    private void followAnchor(final LotteryActionRequest actionRequest) {
        // chatPresenter must be set before any lottery action runs. Every network step here
        // depends on it.
        chatPresenter.checkShopCollected(new ApiCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isFollowed, int code, ThorStatus thorStatus) {
                if (lotteryManager == null) {
                    return;
                }
                // isFollowed may be null. The manager receives it as it is.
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
                // Any outcome other than REFRESH shows a toast, using the status description or
                // the default text.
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
                // A null response gives a null result. The manager decides how to treat it.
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
        if (TextUtils.isEmpty(activityId) || lotteryManager == null) {
            return;
        }
        // Marked active before the generation is bumped and the request is sent. The bump makes
        // any earlier detail response stale.
        detailRequestActive = true;
        int newGeneration = ++lotteryGeneration;
        requestLotteryDetail(activityId, newGeneration);
    }

    private void syncParticipationState() {
        // No-op when no participation dialog is open. The manager state is still updated by the
        // caller.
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
                // index counts every item, including null ones. A null first item still sends the
                // next item to the second banner, and items after the second are ignored.
                int index = 0;
                for (final AdNoticeItem item : adNoticeResponse.getOperateZone1()) {
                    if (index == 0 && null != item) {
                        LiveTracker.trackPositionExposure(LiveRoomState.getInstance(), "banner", 0);
                        adGif1.load(item.getMaterial());
                        // A banner counts as available only when it has both a landing page and a
                        // material.
                        LiveRoomState.getInstance().setFirstBannerAvailable(!TextUtils.isEmpty(item.getLandingPage()) && !TextUtils.isEmpty(item.getMaterial()) ? true : false);
                        // The first banner is shown only after the viewer has commented.
                        adGif1.setVisibility(LiveRoomState.getInstance().isCommented() ? View.VISIBLE : View.GONE);
                        if (!TextUtils.isEmpty(item.getLandingPage())) {
                            // The click handler is installed only when a landing page exists.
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
                        // The second banner is shown only once the live stream has ended. Its
                        // click handler is installed even without a landing page.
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
        LiveRoomState.getInstance().setFollowed(isFollowed);
        // Fans info is loaded only for a followed anchor. It runs as a non-user load, so it never
        // navigates or tracks a click.
        if (isFollowed) {
            loadFansInfo(false);
        }
    }

    private void loadFansInfo(final boolean isFromUser) {
        chatPresenter.loadBeFans(new ApiCallback<BeFansBean>() {
            @Override
            public void onSuccess(BeFansBean beFansBean, int i, ThorStatus thorStatus) {
                if (null == beFansBean) {
                    return;
                }
                LiveRoomState.getInstance().setLiked(beFansBean.getQualified());
                // The close icon and follow guide are the inverse of the followed badge: qualified
                // fans see only the badge.
                closeIcon.setVisibility(LiveRoomState.getInstance().isLiked() ? View.GONE : View.VISIBLE);
                followGuideView.setVisibility(LiveRoomState.getInstance().isLiked() ? View.GONE : View.VISIBLE);
                followedBadgeView.setVisibility(LiveRoomState.getInstance().isLiked() ? View.VISIBLE : View.GONE);
                LiveTracker.trackEarnExposure(LiveRoomState.getInstance(), followedBadgeView);
                // Navigation happens only on a user tap, for a viewer who is not yet qualified,
                // and only when a page is given.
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
                // Background loads fail silently. Only a user tap surfaces the error.
                if (isFromUser) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), e.getMessage());
                }
            }
        });
    }

    private void observeViewerCount() {
        // Observes with the view lifecycle, so the observer goes away with the view. This must be
        // called only after the view exists.
        LiveRoomState.getInstance().getUnreadData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                updateCounts(integer);
            }

            synchronized private void updateCounts(Integer number) {
                // Both counters show the same value. A null value is shown as the text "null".
                countText.setText(String.valueOf(number));
                goodsNumVod.setText(String.valueOf(number));
            }
        });
    }

}
