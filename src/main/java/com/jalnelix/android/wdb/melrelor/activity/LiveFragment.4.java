package com.jalnelix.android.wdb.melrelor.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.lifecycle.ViewModelProviders;
import com.jalnelix.android.wdb.business.common.base.UTFragment;
import com.jalnelix.android.wdb.business.common.util.NetWorkChangeUtil;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.floatwindow.LiveFloatUtil;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryController;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryViewModel;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftEffectPageState;
import com.jalnelix.android.wdb.melrelor.purple.GiftSnapshot;
import com.jalnelix.android.wdb.melrelor.purple.EchoTracker;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVLiveMockDriver;
import com.jalnelix.android.wdb.melrelor.purple.MockPurpleVService;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftSender;
import com.jalnelix.android.wdb.melrelor.subtitle.LiveSubtitleView;
import com.jalnelix.android.wdb.melrelor.subtitle.SubtitleCoordinator;
import com.jalnelix.android.wdb.melrelor.subtitle.SubtitleViewingState;
import com.jalnelix.android.wdb.melrelor.widget.LiveBuyingMsgLayout;
import com.jalnelix.android.wdb.melrelor.widget.TweetView;
import com.jalnelix.android.wdb.melrelor.widget.dialog.LiveFocusGuideDialog;
import com.jalnelix.android.wdb.melrelor.widget.dialog.LotteryParticipationDialog;
import com.jalnelix.android.wdb.melrelor.widget.dialog.LotteryResultDialog;
import com.jalnelix.android.wdb.melrelor.widget.dialog.PurpleVGiftPanelDialog;
import com.jalnelix.android.wdb.melrelor.widget.TweetFloatAnimator;
import com.jalnelix.android.wdb.melrelor.widget.effect.LiveGiftEffectView;
import com.jalnelix.login.WdLogin;
import com.jalnelix.login.processor.PostProcessor;

import melrelor.admin.LiveTracker;
import melrelor.admin.LiveRoomState;
import melrelor.admin.LiveMsgManager;
import melrelor.admin.WdUtils;
import melrelor.admin.LivePlayerManager;
import melrelor.admin.VodPlayerManager;
import melrelor.dedup.LiveRoomViewModel;
import melrelor.adapter2.CommentAdapter;

public class LiveFragment extends UTFragment implements View.OnClickListener {
    public String liveId;
    private TweetView imgNiceAnimation;
    boolean isLoaded;
    private CommentAdapter commentAdapter;
    private TextView countText;
    private EchoTracker echoTracker;
    private LinearLayout boostEntranceLayout;
    private LinearLayout actionLayout;
    private TextView statusText;
    private View contentView;
    private TextView titleText;
    private Handler uiHandler;
    private WDLoadingLayout loadingLayout;
    private View bottomBarView;
    private TweetFloatAnimator bottomPanel;
    private View rootView;
    private LiveRoomViewModel chatPresenter;
    private PostProcessor loginPostProcessor;
    private View.OnSystemUiVisibilityChangeListener systemUiListener;
    private Runnable hideNoticeTask;
    private Runnable deferredTask;
    private boolean autoScroll;
    private NetWorkChangeUtil.NetWorkChangeObserver networkObserver;
    private LiveBuyingMsgLayout buyingMsgLayout;
    private LiveGiftEffectView giftEffectView;
    private LiveSubtitleView subtitleView;
    private SubtitleCoordinator subtitleController;
    private Runnable delayedRunnable;
    private LotteryController lotteryManager;
    private boolean detailRequestActive;
    private int lotteryGeneration;
    private LotteryParticipationDialog lotteryParticipationDialog;
    private LotteryResultDialog lotteryResultDialog;
    private String pendingAction;
    private LiveFocusGuideDialog focusGuideDialog;
    private PurpleVGiftSender giftSender;
    private PurpleVGiftPanelDialog giftPanelDialog;
    private MockPurpleVService purpleService;
    private PurpleVLiveMockDriver liveMockDriver;
    private int panelGeneration;
    private boolean liveDataLoaded;
    private GiftSnapshot giftSnapshot;
    private boolean isResumed;
    private boolean goodsExplaining;
    private Runnable lotteryRefreshTask;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.i("LiveFragment ", "LiveFragment onCreateView  " + liveId);

        // Advanced on every view creation and destruction, so each view lifetime gets its own
        // value.
        panelGeneration++;

        // The controller comes from a fragment-scoped ViewModel and is re-fetched for each new
        // view.
        lotteryManager = ViewModelProviders.of(this).get(LotteryViewModel.class).getHolder();
        lotteryManager.enableEntry();

        rootView = inflater.inflate(R.layout.wdb_live_fragment, container, false);
        applyStatusBarMargin();
        chatPresenter = ViewModelProviders.of(this).get(LiveRoomViewModel.class);
        resetHistoryComments();
        // Shared room state is reset before initLiveData stores this liveId into it.
        LiveRoomState.getInstance().reset();
        initLiveData();
        initViews();
        observeLiveData();
        observeViewerCount();
        bindClickListeners();
        // The permission check runs only for a logged-in user; onStart handles the logged-out
        // case.
        loadingLayout.showLoadingOnlyFirst(new WDLoadingLayout.LoadingCallback() {
            @Override
            public synchronized void onLoading() {
                if (WdLogin.getInstance().isLogin()) {
                    checkWatchPermission();
                }
            }
        });
        // The screen stays on while this view exists, and the layout is not resized when the
        // keyboard opens.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Log.i("LiveFragment ", "f savedInstanceState not null--");
        }
        // Restored state is only logged and never passed on, so the base fragment always starts
        // fresh after process recreation.
        super.onCreate(null);
        Log.i("LiveFragment ", "LiveFragment onCreate  " + liveId);
        registerWDMessager();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Log.i("LiveFragment ", "Base f savedInstanceState not null");
        }
        // Null here matches onCreate: saved state is dropped on this path too.
        super.onActivityCreated(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("LiveFragment ", "LiveFragment onStart  " + liveId);
        if (!WdLogin.getInstance().isLogin()) {
            // The first logged-out start opens the login page. A second logged-out start, such as
            // returning from login without signing in, closes the activity.
            if (isLoaded) {
                getActivity().finish();
            } else {
                isLoaded = true;
                WdLogin.getInstance().jumpToLoginPage(getActivity());
            }
        } else {
            chatPresenter.loadLivePv();
            // Both tasks are removed in onStop, so each start posts them again.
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
        evaluateLotteryAccess(isFragmentActive());
        if (giftEffectView != null) {
            giftEffectView.setPageState(resolveEffectPageState());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView, when no views exist yet.
        if (rootView != null) {
            evaluateLotteryAccess(isFragmentActive());
            if (giftEffectView != null) {
                giftEffectView.setPageState(resolveEffectPageState());
            }
        }
    }

    @Override
    public void onResume() {
        // Every failure during resume is swallowed and printed, so a throw part-way leaves the
        // later steps undone.
        try {
            super.onResume();
            isResumed = true;
            restorePanelDialogReference();
            restoreParticipationDialog();
            restoreResultDialog();

            Log.i("LiveFragment ", "LiveFragment onResume  " + liveId);
            // Outside goods explanation the live player is paused here; during it, only the VOD
            // player is resumed.
            if (!goodsExplaining) {
                LivePlayerManager.getInstance().pause();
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
            // A true autoScroll is consumed by one resume and skips the room check and rejoin that
            // time.
            if (!autoScroll) {
                if (LiveRoomState.getInstance().getIndexData().getValue().getLiveInfo().isLiveEnd()) {
                    loadLiveIndex();
                    // This early return skips float dismissal, the time sync, the lottery
                    // re-enable and any pending action. A pending action stays pending until a
                    // later resume.
                    return;
                } else {
                    LiveMsgManager.getInstance().rejoinLiveRoom();
                }
            } else {
                autoScroll = false;
            }
            if (LiveFloatUtil.getInstance().isShowing()) {
                LiveFloatUtil.getInstance().dismiss();
            }

            WdUtils.syncServerTime(new Runnable() {
                @Override
                public void run() {
                    // The callback may run after onDestroy has nulled the controller; the check
                    // turns it into a no-op.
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
                // The field is cleared before use, so an exception in the request cannot replay
                // the action on the next resume.
                String action = pendingAction;
                pendingAction = null;
                if (lotteryManager != null) {
                    applyEntryState(lotteryManager.requestShareRefresh(action));
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lottery access is withdrawn before the resumed flag drops, and is re-evaluated in
        // onResume.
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
        loadingLayout.removeCallbacks(hideNoticeTask);
        loadingLayout.removeCallbacks(deferredTask);
        uiHandler.removeCallbacks(lotteryRefreshTask);
        if (lotteryManager != null) {
            lotteryManager.disableEntry();
        }
        logDetailInvalidated("onStop");
        // Bumping the generation and clearing the active flag marks any in-flight detail request
        // as stale.
        lotteryGeneration++;
        detailRequestActive = false;
        cancelPassphraseFlow();
    }

    @Override
    public void onDestroyView() {
        // History is cleared before the base class tears the view down.
        resetHistoryComments();
        super.onDestroyView();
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

        if (giftPanelDialog != null) {
            // Listeners are detached before the reference is dropped, so a dialog that outlives
            // the view cannot call back into this fragment.
            giftPanelDialog.setGiftSendListener(null);
            giftPanelDialog.setDismissListener(null);
            giftPanelDialog = null;
        }

        cancelPassphraseFlow();
        if (lotteryManager != null) {
            // Entry is disabled once more here, because onStop may not have run on every path.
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
            lotteryResultDialog.setListener(null);
            lotteryResultDialog = null;
        }

        // A null token removes every pending callback and message on this handler, including
        // lotteryRefreshTask and delayedRunnable.
        uiHandler.removeCallbacksAndMessages(null);

        if (subtitleController != null) {
            // The subtitle coordinator is told to end before its reference is dropped, so it can
            // stop its own work.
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
        // Player and message sessions are left here, tied to the view rather than to the fragment.
        LivePlayerManager.getInstance().enterBackground();
        LiveMsgManager.getInstance().leaveLiveRoom();
        VodPlayerManager.getInstance().onPageDestroy();
        if (loginPostProcessor != null) {
            WdLogin.getInstance().unRegisterPostProcessor(loginPostProcessor);
            loginPostProcessor = null;
        }
        if (null != networkObserver) {
            NetWorkChangeUtil.getInstance().removeObserver(networkObserver, getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("LiveFragment ", "LiveFragment onDestroy  " + liveId);
        // Clearing the controller makes any late time-sync callback from onResume do nothing.
        lotteryManager = null;
        unregisterWDMessager();
    }

    private void initLiveData() {
        // The loaded flag is reset for each new view, because the same fragment instance can
        // create its view again.
        liveDataLoaded = false;
        LiveFloatUtil.getInstance().setWdId(liveId);
        if (commentAdapter != null) {
            commentAdapter.getData().clear();
            commentAdapter.notifyDataSetChanged();
        }
        try {
            LiveRoomState.getInstance().setWfr(liveId);
        } catch (Exception e) {
            e.printStackTrace();
            // If the room state rejects this liveId, the whole activity closes instead of showing
            // an empty room.
            getActivity().finish();
        }
    }

}
