package com.jalnelix.android.wdb.melrelor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.base.UTFragment;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.model.BuyingMessage;
import com.jalnelix.android.wdb.melrelor.bean.model.WDMsg;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsExplainItemsBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveIndexBean;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGift;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftDataSource;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftEnv;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftMaterialCache;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftPanelGiftFilter;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftPanelState;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVLiveMockEvent;
import com.jalnelix.android.wdb.melrelor.purple.GiftStateController;
import com.jalnelix.android.wdb.melrelor.purple.GiftSnapshot;
import com.jalnelix.android.wdb.melrelor.purple.PurpleGiftService;
import com.jalnelix.android.wdb.melrelor.purple.LiveSource;
import com.jalnelix.android.wdb.melrelor.purple.EchoTracker;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVLiveMockDriver;
import com.jalnelix.android.wdb.melrelor.purple.MockPurpleVService;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftSender;
import com.jalnelix.android.wdb.melrelor.purple.MaterialDownloader;
import com.jalnelix.android.wdb.melrelor.subtitle.LiveSubtitleView;
import com.jalnelix.android.wdb.melrelor.widget.GoodsOnScreenLayout;
import com.jalnelix.android.wdb.melrelor.widget.LiveBuyingMsgLayout;
import com.jalnelix.android.wdb.melrelor.widget.LiveShareFollowNoticeView;
import com.jalnelix.android.wdb.melrelor.widget.MarqueTextView;
import com.jalnelix.android.wdb.melrelor.widget.TweetView;
import com.jalnelix.android.wdb.melrelor.widget.TxVDPlayerView;
import com.jalnelix.android.wdb.melrelor.widget.dialog.PurpleVGiftPanelDialog;
import com.jalnelix.android.wdb.melrelor.widget.effect.LiveGiftEffectView;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import melrelor.admin.LiveDialogController;
import melrelor.admin.LiveMsgManager;
import melrelor.admin.LivePlayerManager;
import melrelor.admin.LiveRoomState;
import melrelor.admin.LiveTracker;
import melrelor.admin.MessageListener;
import melrelor.admin.WdUtils;
import melrelor.admin.WdzbLog;
import melrelor.api4.ApiCallback;
import melrelor.dedup.LiveRoomViewModel;

public class LiveFragment extends UTFragment implements View.OnClickListener {
    private static int hideDelayMs = 4000;
    private static final String GIFT_EFFECT_HINT = "\u9001\u51fa\u4e86\u7279\u6548\uff0c\u53ef\u5347\u7ea7\u7248\u672c\u540e\u67e5\u770b";
    private static final String upgradeHintText = "[\u9001\u51fa\u4e86\u7279\u6548\uff0c\u53ef\u5347\u7ea7\u7248\u672c\u540e\u67e5\u770b]";
    public String liveId;

    private View rootView;

    private View contentView;

    private ViewGroup rootContainer;

    private View goodsLayoutVod;

    private View maskView;

    private LinearLayout boostEntranceLayout;
    private LinearLayout rankLayout;
    private TweetView tweetView;
    private TextView bottomHintText;

    private LinearLayout footerLayout;
    private TextView shopNameText;
    private TextView followHintText;
    private WdImageView badgeImage;
    private TextView viewCountText;
    private View followedBadgeView;
    private ImageView closeIcon;
    private TextView cleanScreenButton;
    private View liveMoreButton;
    private View bottomBarView;
    private View followGuideView;
    private View panelView;

    private FrameLayout bottomFrameLayout;

    private LinearLayout bottomContainer;
    private RelativeLayout inputLayout;
    private LinearLayout goodsExplainLayout;

    private GoodsOnScreenLayout goodsOnScreenLayout;
    private RelativeLayout redPacketLayout;

    private LiveBuyingMsgLayout buyingMsgLayout;
    private LiveGiftEffectView giftEffectView;

    private LinearLayout interactionLayout;

    private LinearLayout chatLayout;
    private LiveShareFollowNoticeView followNoticeView;
    private LinearLayout actionLayout;

    private LinearLayout backToLiveLayout;

    private FrameLayout contentFrame;
    private PurpleVGiftPanelDialog giftPanelDialog;
    private boolean isGiftPanelShown;
    private PurpleVGiftSender giftPanelHelper;

    private View noticeView;
    private MarqueTextView noticeText;
    private FrameLayout couponLayout;
    private Runnable deferredTask;

    private WDLoadingLayout loadingLayout;

    private com.jalnelix.android.wdb.melrelor.widget.TweetFloatAnimator bottomPanel;

    private WdImageView coverImage;
    private TxVDPlayerView playerView;
    private LiveRoomViewModel chatPresenter;
    private MessageListener messageListener;

    private int enterRoomSeq;

    private Runnable enterRoomHideTask;
    private Runnable hideNoticeTask;

    private Runnable delayedRunnable;

    boolean isLoaded;

    private TextView statusText;

    private LiveSubtitleView subtitleView;

    private PurpleGiftService giftQueue;

    private MockPurpleVService giftPanelController;

    private PurpleVGiftMaterialCache giftMaterialCache;

    private PurpleVLiveMockDriver giftPanelHelper2;

    private LiveSource liveSession;
    private GiftSnapshot giftSession;
    private PurpleVGiftPanelState giftPanelState;
    private EchoTracker countdownTimer;
    private Button mockButton;
    private int pendingCount;
    private boolean goodsDialogShowing;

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
        // This starts an async load, so the explain layout may become visible again after the hide
        // has finished.
        updateGoodsExplainVisibility();

        inputLayout.setVisibility(View.GONE);
        goodsOnScreenLayout.setVisibility(View.GONE);
        boostEntranceLayout.setVisibility(View.GONE);
        rankLayout.setVisibility(View.GONE);
        couponLayout.setVisibility(View.GONE);
        if (bottomFrameLayout != null) {
            bottomFrameLayout.setVisibility(View.GONE);
        }

        // Pending notice and deferred tasks are removed so they cannot change views after this
        // hide.
        loadingLayout.removeCallbacks(hideNoticeTask);
        loadingLayout.removeCallbacks(deferredTask);
    }

    private void updateGoodsExplainVisibility() {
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

            // On error the explain layout keeps whatever visibility it had.
            @Override
            public void onError(int i, ThorException e) {

            }
        });
    }

    private void onLiveFinished(String message) {
        // Set before hiding so that every later coupon or bottom-frame update keeps those entries
        // hidden once the live has ended.
        goodsDialogShowing = true;
        hideOptionalViews();
        LivePlayerManager.getInstance().showPlayer(getActivity(), true, playerView);
        LivePlayerManager.getInstance().sendTextWithFlag("\u672c\u573a\u76f4\u64ad\u5df2\u7ed3\u675f", false);
        LiveDialogController.getInstance().dismissAll();
    }

    /**
     * Every reference is null-checked, so this can run when some views were never bound. rootView
     * is checked last because only the notice spacer lookup needs it.
     */
    private void hideOptionalViews() {
        if (rootContainer != null) rootContainer.setVisibility(View.GONE);
        if (interactionLayout != null) interactionLayout.setVisibility(View.GONE);
        if (chatLayout != null) chatLayout.setVisibility(View.GONE);
        if (bottomHintText != null) bottomHintText.setVisibility(View.GONE);
        if (tweetView != null) tweetView.setVisibility(View.GONE);
        if (badgeImage != null) {
            badgeImage.setVisibility(View.GONE);
            // The badge's parent container is hidden too, not just the image.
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
        if (contentFrame != null) contentFrame.setVisibility(View.GONE);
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
        // Of these views only bottomFrameLayout may be absent. The others must be bound before
        // this call.
        if (bottomFrameLayout != null) {
            bottomFrameLayout.setOnClickListener(this);
        }
        // mockButton is non-null only if addMockButton ran first. Otherwise no mock listener is
        // attached.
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
        // These rules take effect only when rootView is a RelativeLayout.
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
            // Created lazily, once per fragment. If the fallback source is already a mock service
            // it is reused, so the data source and the mock driver share one instance.
            giftPanelController = source instanceof MockPurpleVService
                    ? (MockPurpleVService) source
                    : new MockPurpleVService(PurpleVGiftEnv.getH5Host());
        }
        return giftPanelController;
    }

    private PurpleVLiveMockDriver getMockEventController() {
        if (giftPanelHelper2 == null) {
            giftPanelHelper2 = new PurpleVLiveMockDriver(getMockService(), new PurpleVLiveMockDriver.MockHost() {
                @Override
                public boolean isStreamActive() {
                    // This query has a side effect. When the room is not yet active,
                    // tryTriggerMockSession switches the mock service into artist mode and applies
                    // a new session.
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
                    // LiveFragment.this is required here. Inside this anonymous host an
                    // unqualified isSubtitleEnabled() would resolve to the host's own override
                    // below.
                    return LiveFragment.this.isSubtitleEnabled() && liveSession != null && liveSession.isSpecial();
                }

                @Override
                public String getLiveId() {
                    // Returns an empty string, never null, when index data or its live info is
                    // missing. The same rule applies to the group id below.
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
        return giftPanelHelper2;
    }

    private void showMockEventDialog() {
        if (!isSubtitleEnabled() || getContext() == null) {
            return;
        }
        // The list is captured by the dialog listener. Labels are built in the same order, so
        // "which" indexes both.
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

    /**
     * Returns true straight away when a gift session is already active, after merging any new
     * artist gifts into it. Otherwise it builds a mock artist session and reports whether that one
     * became active.
     */
    private boolean tryTriggerMockSession() {
        if (!isSubtitleEnabled() || liveSession == null || !liveSession.isSpecial()) {
            return false;
        }
        if (giftSession != null && giftSession.isPvActive()) {
            GiftSnapshot merged = getMockService().mergeArtistGifts(giftSession);
            // This is an identity check. Only a new snapshot object replaces the session and
            // triggers a predownload.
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
        // Order matters: the panel state and the sender are derived from the snapshot assigned
        // here, and predownload and the visibility updates read the fields set above them.
        giftSession = snapshot;
        reportSessionFlags(snapshot);
        giftPanelState = PurpleVGiftPanelState.fromSession(giftSession);
        giftPanelHelper = createGiftSessionState(giftSession);
        countdownTimer = new EchoTracker(LiveRoomState.getInstance().getUserId2(), 10000L);
        clearGiftEffects();
        // A material cache exists only for special sessions. For any other session
        // predownloadGiftMaterials then returns early on the null cache.
        giftMaterialCache = nextSession != null && nextSession.isSpecial() ? createMaterialCache() : null;
        predownloadGiftMaterials(snapshot);
        updateGiftEntryVisibility();
        updateLotteryEntryVisibility();
        if (giftPanelDialog != null) {
            giftPanelDialog.setPanelState(giftPanelState);
        }
    }

    private void onLiveIndexChanged(LiveIndexBean indexBean) {
        pendingCount++;
        // Cleared together with the counter bump so a refresh can be requested in the new room
        // right away.
        isGiftPanelShown = false;
        final LiveSource liveSource = LiveSource.fromIndexBean(indexBean);
        liveSession = liveSource;
        // updateGiftEntryVisibility runs now against the new session. In the non-special branch it
        // runs again after giftSession is reset, because the coupon rule also checks
        // giftSession.isArtistRoom().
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
        // A special room starts from an empty snapshot, and its panel state is built from it,
        // until loadState delivers the real one.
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

    private PurpleVGiftMaterialCache createMaterialCache() {
        if (getContext() != null && getContext().getCacheDir() != null) {
            File file = new File(getContext().getCacheDir(), "purple_v_gift_materials");
            WdzbLog.info("[PurpleVGiftMaterial] cache initialized: dir=" + file.getAbsolutePath()
                    + ", maxBytes=314572800, maxCount=60");
            getContext().getAssets();
            // 314572800 bytes is 300 × 1024 × 1024, i.e. 300 MiB, with at most 60 entries. The
            // directory sits under the app cache dir.
            return new PurpleVGiftMaterialCache(new MaterialDownloader(file, null), 314572800L, 60, file);
        }
        WdzbLog.warn("[PurpleVGiftMaterial] cache initialized without disk downloader");
        // Without a cache dir there is no disk downloader. The cache is built with the same byte
        // and count limits.
        return new PurpleVGiftMaterialCache(null, 314572800L, 60);
    }

    private void predownloadGiftMaterials(final GiftSnapshot snapshot) {
        if (giftMaterialCache == null) {
            WdzbLog.info("[PurpleVGiftMaterial] predownload skipped: cache unavailable");
            return;
        }
        if (snapshot == null) {
            WdzbLog.info("[PurpleVGiftMaterial] predownload skipped: session unavailable");
            return;
        }
        if (!snapshot.isArtistRoom()) {
            WdzbLog.info("[PurpleVGiftMaterial] predownload skipped: not artist live room");
            return;
        }
        if (snapshot.getGifts().isEmpty()) {
            WdzbLog.info("[PurpleVGiftMaterial] predownload skipped: gift list empty");
            return;
        }
        // The cache is captured in a local so the background task keeps working on the cache it
        // was submitted with, even if a later session change replaces or nulls the field.
        final PurpleVGiftMaterialCache cache = giftMaterialCache;
        WdzbLog.info("[PurpleVGiftMaterial] predownload task submitted: giftCount=" + snapshot.getGifts().size());
        // The predownload runs on the IO executor, so disk and network work stays off the main
        // thread.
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
        // The coupon entry shows only when the live has not finished, clean screen is off, and
        // neither the live source nor the snapshot marks a special or artist room. A null
        // clean-screen value counts as off.
        if (!goodsDialogShowing && !Boolean.TRUE.equals(LiveRoomState.getInstance().getCleanScreenData().getValue())) {
            if (liveSession == null || !liveSession.isSpecial()) {
                if (giftSession == null || !giftSession.isArtistRoom()) {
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
        // The bottom frame follows the panel state's entry flag, under the same finish and
        // clean-screen conditions as the coupon entry.
        if (!goodsDialogShowing && !Boolean.TRUE.equals(LiveRoomState.getInstance().getCleanScreenData().getValue())
                && shouldShowGiftEntry()) {
            bottomFrameLayout.setVisibility(View.VISIBLE);
            return;
        }
        bottomFrameLayout.setVisibility(View.GONE);
    }

    private void refreshGiftPanelSession() {
        if (getActivity() != null && liveSession != null && shouldShowGiftEntry()) {
            // The panel is shown before the in-flight check, so repeated taps still open it while
            // an earlier refresh is pending. They just don't start a second load.
            showPurpleVGiftPanel();
            if (isGiftPanelShown) {
                WdzbLog.info("[PurpleVGiftPanel] session refresh reused: request in progress");
                return;
            }
            final LiveSource session = liveSession;
            // Taking a new number from the same counter that onLiveIndexChanged bumps makes any
            // earlier refresh stale. Example: a refresh takes 3, a room change moves the counter
            // to 4, and the callback carrying 3 is then ignored.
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
                    // On an empty list the previous snapshot, panel state and sender stay in
                    // place. The user only gets a toast.
                    if (gifts.isEmpty()) {
                        WdzbLog.warn("[PurpleVGiftPanel] gift list rejected: no valid gifts, liveId=" + session.getLiveId());
                        ToastManager.appDefaultToast(getContext(), "\u793c\u7269\u6682\u4e0d\u53ef\u7528");
                        return;
                    }
                    // The snapshot is rebuilt so that only the filtered gifts move on, with room,
                    // active flag, config and extras copied from the server result.
                    GiftSnapshot filtered = new GiftSnapshot(snapshot.isArtistRoom(), snapshot.isPvActive(),
                            snapshot.getConfig(), gifts, snapshot.getExtras());
                    giftSession = filtered;
                    reportSessionFlags(filtered);
                    giftPanelState = PurpleVGiftPanelState.fromSession(filtered);
                    giftPanelHelper = createGiftSessionState(filtered);
                    predownloadGiftMaterials(filtered);
                    WdzbLog.info("[PurpleVGiftPanel] session refresh succeeded: liveId=" + session.getLiveId()
                            + ", purpleVMember=" + filtered.isPurpleVMember() + ", giftCount=" + gifts.size());
                    if (giftPanelDialog != null) {
                        giftPanelDialog.setPanelState(giftPanelState);
                    }
                }
            });
        }
    }

    // A refresh result only counts if it belongs to the latest request for the current live room
    private boolean isRefreshCurrent(LiveSource session, int requestSeq) {
        // Only the latest request clears the in-flight flag. A stale callback leaves the flag
        // alone, since a room change already reset it to false at the point where it bumped the
        // counter.
        if (requestSeq != pendingCount) {
            WdzbLog.info("[PurpleVGiftPanel] stale gift list callback ignored: liveId=" + session.getLiveId());
            return false;
        }
        // The flag is cleared before the attach and room checks, so a current response that
        // arrives after detach still lets the next refresh start.
        isGiftPanelShown = false;
        return isAdded() && !isDetached() && liveSession != null && session.getLiveId().equals(liveSession.getLiveId());
    }

    private List<PurpleVGift> filterValidGifts(List<PurpleVGift> gifts) {
        PurpleVGiftPanelGiftFilter.Result result = PurpleVGiftPanelGiftFilter.filter(gifts);
        for (PurpleVGiftPanelGiftFilter.Rejection rejection : result.getRejected()) {
            // Unsupported-type rejections log the gift type; all other rejections log only the id.
            if (rejection.getReason() == PurpleVGiftPanelGiftFilter.Reason.UNSUPPORTED_TYPE) {
                WdzbLog.warn("[PurpleVGiftPanel] invalid gift type dropped: giftId=" + rejection.getGiftId()
                        + ", giftType=" + rejection.getGiftType());
                continue;
            }
            WdzbLog.warn("[PurpleVGiftPanel] invalid gift dropped: giftId=" + rejection.getGiftId());
        }
        // Gifts with bad video metadata are only logged here; this method does not drop them
        // itself.
        for (PurpleVGift gift : result.getInvalidVideoGifts()) {
            WdzbLog.warn("[PurpleVGiftPanel] gift has invalid video metadata: giftId=" + gift.getGiftId() + ", videoWidth="
                    + gift.getGiftVideoWidth() + ", videoHeight=" + gift.getGiftVideoHeight());
        }
        return result.getValidGifts();
    }
}
